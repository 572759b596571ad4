package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import data.ConfigData;

public class OperationViewModel extends ViewModel {
    /**
     * Holds no value until setBusy is first called.
     */
    private final MutableLiveData<Boolean> busyData;
    private MutableLiveData<ConfigData> operationData;
    private ConfigData selectedOperation;

    public OperationViewModel() {
        super();
        this.busyData = new MutableLiveData<Boolean>();
    }

    public void setBusy(boolean busy) {
        this.busyData.k(busy);
    }
    public LiveData<ConfigData> getOperationData() {
        // Created lazily on first access.
        if(operationData == null) {
            operationData = new MutableLiveData<ConfigData>();
        }
        return operationData;
    }

    public ConfigData getSelectedOperation() {
        return selectedOperation;
    }

    public LiveData<Boolean> getBusy() {
        return busyData;
    }

    /**
     * getOperationData must have been called first, because operationData stays null until then.
     */
    public void postOperation(ConfigData operation) {
        operationData.k(operation);
    }

    public void setSelectedOperation(ConfigData selectedOperation) {
        this.selectedOperation = selectedOperation;
    }
}
