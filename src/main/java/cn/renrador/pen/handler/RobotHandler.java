package cn.renrador.pen.handler;

import cn.renrador.pen.service.RobotServiceContract;
import cn.renrador.pen.utils.BytesHelper;

/**
 * One link of a chain of responsibility over pen frames: a handler takes the frames it knows and
 * passes the rest to nextHandler.
 */
public abstract class RobotHandler<T> {
    protected final RobotServiceContract.ServicePresenter servicePresenter;
    protected RobotHandler<T> nextHandler;
    protected final BytesHelper bytesHelper = new BytesHelper();

    public RobotHandler(RobotServiceContract.ServicePresenter servicePresenter) {
        this.servicePresenter = servicePresenter;
    }

    public abstract void handle(T data);
}
