/*
 * Groups two show-board broadcasts as static nested classes, so neither needs an instance of the
 * outer class. The config-change broadcast names its board by id. The collection-change broadcast
 * carries no fields, only its command code.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * Holder for the show-board broadcasts.
 */
public class ShowBoardbroadSum {

    /**
     * 老师更改展示的配置
     */
    public static class ShowBoardConfigChangeBoard implements CommandAble {
        private String boardId;

        public String getBoardId() {
            return boardId;
        }

        @Override
        public int getCommand() {
            return BC.SHOWBAROD_CONFIG_CHANGE;
        }
    }

    /**
     * 收藏变化
     */
    public static class ShowBoardCollctionChangeBoard implements CommandAble {
        /**
         * No payload, so receivers learn only that the collection changed, not which entry.
         */
        @Override
        public int getCommand() {
            return BC.SHOWBAROD_COLLECTION_CHANGE;
        }
    }
}
