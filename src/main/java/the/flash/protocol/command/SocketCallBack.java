/*
 * Callback pair that receives either a parsed result or an error message.
 */
package the.flash.protocol.command;

import androidx.annotation.NonNull;

public interface SocketCallBack<T> {
    void onSuccess(@NonNull T t);
    void onFail(String error);
}
