package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.ConfigData;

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
        this.busyData.setValue(busy);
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

    /** The configuration the settings pages share (the one postOperation sets). */
    public LiveData<ConfigData> getConfigData() { return getOperationData(); }
    public LiveData<ConfigData> getDeviceConfig() { return getOperationData(); }

    /** The expert-settings switch, which ConfigurationsActivity sets through setBusy. */
    public LiveData<Boolean> getExpertMode() { return busyData; }
    public LiveData<Boolean> getEnabledState() { return busyData; }

    /**
     * getOperationData must have been called first, because operationData stays null until then.
     */
    public void postOperation(ConfigData operation) {
        operationData.setValue(operation);
    }

    public void setSelectedOperation(ConfigData selectedOperation) {
        this.selectedOperation = selectedOperation;
    }
}
