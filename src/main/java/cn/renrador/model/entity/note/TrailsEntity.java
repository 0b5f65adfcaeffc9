package cn.renrador.model.entity.note;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its points in order.
 */
public class TrailsEntity {
    private final List<PointEntity> points = new ArrayList<>();

    public void addTrail(PointEntity point) {
        points.add(point);
    }
}
