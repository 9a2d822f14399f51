/*
 * Holds the currently selected log file as LiveData, so the list fragment and the reader fragment,
 * which both obtain the model through their activity, stay in step. It starts as null, meaning
 * nothing is selected.
 */
package se.telrivio.daemon_t230.activities.log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.io.File;

public class LogFileModel extends ViewModel {
    MutableLiveData<File> mSelectedFile;

    public LogFileModel() {
        mSelectedFile = new MutableLiveData<>();
        mSelectedFile.setValue(null);
    }

    public void setSelectedFile(File logFile) {
        mSelectedFile.setValue(logFile);
    }

    public void observeFileSelection(LifecycleOwner owner, Observer<File> observer) {
        mSelectedFile.observe(owner, observer);
    }
}
