package cn.renrador.model.entity.note;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes written on one page of one offline block.
 */
public class BlockEntity {
    private final List<TrailsEntity> trails = new ArrayList<>();
    private long pageNumber;
    private String nextBlock;
    private long createTime;

    public void addTrail(TrailsEntity trail) {
        trails.add(trail);
    }

    public long getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(long pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getNextBlock() {
        return nextBlock;
    }

    public void setNextBlock(String nextBlock) {
        this.nextBlock = nextBlock;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "BlockEntity{page=" + pageNumber + ", block=" + nextBlock + ", trails=" + trails.size() + ", createTime=" + createTime + '}';
    }
}
