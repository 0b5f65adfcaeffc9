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
            return 3100049;
        }
    }

    public static class StudentShowBoardAddCollectionResponse implements CommandAble {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }

        @Override
        public int getCommand() {
            return 3100055;
        }
    }

    public static class ShowBoarGetCollectionResponse implements CommandAble {
        private List<ShowCollectionBean> collection;

        public List<ShowCollectionBean> getCollection() {
            return collection;
        }

        @Override
        public int getCommand() {
            return 3100056;
        }
    }
}
