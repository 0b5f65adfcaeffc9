/*
 * Base for one recorded drawing action: it carries a step id, the sub-module that made it, and
 * optional rotate, translate and scale transforms, and it serializes them in a fixed order.
 */
package com.smart.edu.whiteboard.core;

import android.graphics.PointF;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class SubModuleStep implements Externalizable {
    private SubModule mSubModule;
    private Rotate rotate;
    private Translate translate;
    private Scale scale;

    /**
     * No-argument constructor used by Java deserialization, which then fills every field in
     * readExternal.
     */
    public SubModuleStep() {
    }

    /**
     * New steps draw the next id from the shared Data counter, so ids rise in creation order.
     */
    public SubModuleStep(SubModule module) {
        this.id = Data.getStepIdCount();
        this.mSubModule = module;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SubModule getSubModule() {
        return mSubModule;
    }

    public void setSubModule(SubModule subModule) {
        this.mSubModule = subModule;
    }

    public Rotate getRotate() {
        // Transforms are created lazily as identity values: zero rotation, zero offset and scale
        // 1.
        if(rotate == null)
            rotate = new Rotate(new PointF(0,0), 0);
        return rotate;
    }

    public void setRotate(Rotate rotate) {
        this.rotate = rotate;
    }

    public Translate getTranslate() {
        if(translate == null)
            translate = new Translate(0,0);
        return translate;
    }

    public void setTranslate(Translate translate) {
        this.translate = translate;
    }

    public Scale getScale() {
        if(scale == null)
            scale = new Scale(new PointF(0,0), 1);
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Transforms that were never requested stay null and are written as null; the getters
        // recreate defaults after reading.
        out.writeLong(id);
        out.writeObject(mSubModule);
        out.writeObject(rotate);
        out.writeObject(translate);
        out.writeObject(scale);
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
        id = in.readLong();
        mSubModule = (SubModule) in.readObject();
        rotate = (Rotate) in.readObject();
        translate = (Translate) in.readObject();
        scale = (Scale) in.readObject();
    }
}
