/*
 * Groups three show-board replies as static nested classes. The like reply carries nothing, the
 * add-collection reply carries a success flag, and the collection reply carries the student's
 * collected works as ShowCollectionBean items.
 */
package the.flash.protocol.command.response.show;

import java.util.List;

import the.flash.bean.show.ShowCollectionBean;
import the.flash.protocol.command.CommandAble;

/**
 * Holder for the show-board responses.
 */
public class ShowBoardResponseSum {

    public static class StudentShowBoardLikeResponse implements CommandAble {
        @Override
        public int getCommand() {
            return RS.STUDENT_SHOW_BOARD_LIKE;
        }
    }

    public static class StudentShowBoardAddCollectionResponse implements CommandAble {
        /**
         * Defaults to false, so a reply without the flag counts as not added.
         */
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        @Override
        public int getCommand() {
            return RS.STUDENT_SHOWBOARD_ADD_COLLECTION;
        }
    }

    public static class ShowBoarGetCollectionResponse implements CommandAble {
        /**
         * Null when the field was never filled, which a reader must tell apart from an empty
         * collection.
         */
        private List<ShowCollectionBean> collection;

        public List<ShowCollectionBean> getCollection() {
            return collection;
        }

        @Override
        public int getCommand() {
            return RS.SHOWBOARD_GET_COLLECTION;
        }
    }
}
