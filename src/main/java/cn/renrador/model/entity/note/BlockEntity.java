/*
 * Holds the strokes of one offline page, grouped under a block id, together with the time it was
 * created. Strokes are appended in arrival order through addTrail. The list itself is never handed
 * out, and toString reports only its size.
 */
package cn.renrador.model.entity.note;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes written on one page of one offline block.
 */
public class BlockEntity {
    /**
     * Final and created here, so it is never null, and toString can read its size before any
     * stroke is added.
     */
    private final List<TrailsEntity> trails = new ArrayList<>();
    private long pageNumber;
    private String blockId;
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

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "BlockEntity{page=" + pageNumber + ", block=" + blockId + ", trails=" + trails.size() + ", createTime=" + createTime + '}';
    }
}
