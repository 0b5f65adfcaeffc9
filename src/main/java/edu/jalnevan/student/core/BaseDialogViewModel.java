/*
 * View model tied to the Application that holds a single Boolean LiveData, named for showing a
 * dialog, and hands that same instance to every caller.
 */
package edu.jalnevan.student.core;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BaseDialogViewModel extends AndroidViewModel {

    /**
     * Created with no value, so observers get nothing until someone sets true or false.
     */
    private MutableLiveData<Boolean> isDialogShow = new MutableLiveData<>();

    public BaseDialogViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the mutable instance itself rather than a read-only LiveData, so any holder can both
     * observe it and change it.
     */
    public MutableLiveData<Boolean> getDialogLiveData(){
        return isDialogShow;
    }

}
