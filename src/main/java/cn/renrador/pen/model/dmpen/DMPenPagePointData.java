package cn.renrador.pen.model.dmpen;

/**
 * A dot-matrix point placed on its page: page-local x and y, the page number and the paper.
 */
public class DMPenPagePointData {
    private final double x, y;
    private final long pageNumber;
    private final DMpenPaperType paper;

    public DMPenPagePointData(double x, double y, long pageNumber, DMpenPaperType paper) {
        this.x = x;
        this.y = y;
        this.pageNumber = pageNumber;
        this.paper = paper;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public long getPageNumber() {
        return pageNumber;
    }

    public DMpenPaperType getPaper() {
        return paper;
    }
}
