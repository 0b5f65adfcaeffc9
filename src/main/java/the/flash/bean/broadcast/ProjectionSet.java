/*
 * Stores a user's projection choice as a preset index plus two switches. obtainOtherParamsSet
 * turns these into a new set with bitrate, frame rate and resolution filled in from the preset.
 * copyTo and equals use only the preset index and the two switches, so two sets count as equal
 * whenever those three match.
 */
package the.flash.bean.broadcast;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class ProjectionSet implements Serializable {

    /**
     * Selects the preset in obtainOtherParamsSet: 1 is 720P, 2 is 1080P, and any other value,
     * including the default 0, is 480P.
     */
    private int preConfigIndex;
    private int quality;
    private int fps;
    private int resolution;
    private int compress;
    private int protocol;
    private boolean usePublicPusher;
    private boolean useHardwareEncoder;//是否使用硬件编码器 默认使用软件编码器

    public int getPreConfigIndex() {
        return preConfigIndex;
    }

    public void setPreConfigIndex(int preConfigIndex) {
        this.preConfigIndex = preConfigIndex;
    }

    public boolean isUsePublicPusher() {
        return usePublicPusher;
    }

    public void setUsePublicPusher(boolean usePublicPusher) {
        this.usePublicPusher = usePublicPusher;
    }

    public boolean isUseHardwareEncoder() {
        return useHardwareEncoder;
    }

    public void setUseHardwareEncoder(boolean useHardwareEncoder) {
        this.useHardwareEncoder = useHardwareEncoder;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only the three chosen fields are compared. Any other object, including null, falls
        // through to Object.equals, which returns false because it is not this same instance.
        if (obj instanceof ProjectionSet) {
            ProjectionSet projectionSet = (ProjectionSet) obj;
            return projectionSet.getPreConfigIndex() == this.preConfigIndex &&
                    projectionSet.isUsePublicPusher() == this.usePublicPusher &&
                    projectionSet.isUseHardwareEncoder() == this.useHardwareEncoder;
        }
        return super.equals(obj);
    }

    /**
     * Copies only the three chosen fields into the target. The target's quality, fps, resolution,
     * compress and protocol stay as they were.
     */
    public void copyTo(ProjectionSet projectionSet) {
        projectionSet.setPreConfigIndex(this.preConfigIndex);
        projectionSet.setUsePublicPusher(this.usePublicPusher);
        projectionSet.setUseHardwareEncoder(this.useHardwareEncoder);
    }

    /**
     * Builds a new set rather than changing this one. For example, preConfigIndex 2 gives quality
     * 2 * 1600 * 1000 = 3,200,000, fps 15 and resolution 1080, while preConfigIndex 0 or 7 gives
     * 800,000, 10 and 480.
     */
    public ProjectionSet obtainOtherParamsSet() {
        ProjectionSet projectionSet = new ProjectionSet();
        copyTo(projectionSet);
        // protocol and compress are fixed at 0 and 1 for every preset.
        projectionSet.protocol = 0;
        projectionSet.compress = 1;
        switch (projectionSet.preConfigIndex) {
            // 720P
            case 1:
                projectionSet.quality = 1 * 1600 * 1000;
                projectionSet.fps = 10;
                projectionSet.resolution = 720;
                break;
            // 1080P
            case 2:
                projectionSet.quality = 2 * 1600 * 1000;
                projectionSet.fps = 15;
                projectionSet.resolution = 1080;
                break;
            // 480P控制码率800kb
            default:
                projectionSet.quality = 800 * 1000;
                projectionSet.fps = 10;
                projectionSet.resolution = 480;
                break;
        }
        return projectionSet;
    }
}
