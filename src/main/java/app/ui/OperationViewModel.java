/*
 * ViewModel holding the configuration shared by the settings screens, the expert-mode flag and a
 * selected operation. Several getters are aliases: three return the same expert-mode LiveData and
 * three return the same configuration LiveData.
 */
package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.ConfigData;

public class OperationViewModel extends ViewModel {
    /**
     * Holds no value until setExpertMode is first called.
     */
    private final MutableLiveData<Boolean> expertModeData;
    /**
     * Created lazily by getOperationData; postOperation writes to it directly, so one of the three
     * configuration getters must run before the first postOperation.
     */
    private MutableLiveData<ConfigData> operationData;
    /**
     * Plain field, not observable; readers see it only by calling getSelectedOperation.
     */
    private ConfigData selectedOperation;

    public OperationViewModel() {
        super();
        this.expertModeData = new MutableLiveData<Boolean>();
    }

    public void setExpertMode(boolean expertMode) {
        // setValue must be called on the main thread; active observers receive the new value right
        // away.
        this.expertModeData.setValue(expertMode);
    }
    public LiveData<ConfigData> getOperationData() {
        if(operationData == null) {
            operationData = new MutableLiveData<ConfigData>();
        }
        return operationData;
    }

    public ConfigData getSelectedOperation() {
        return selectedOperation;
    }

    public LiveData<Boolean> getBusy() {
        return expertModeData;
    }

    /** The configuration the settings pages share (the one postOperation sets). */
    public LiveData<ConfigData> getConfigData() { return getOperationData(); }
    public LiveData<ConfigData> getDeviceConfig() { return getOperationData(); }

    /** The expert-settings switch, which ConfigurationsActivity sets through setExpertMode. */
    public LiveData<Boolean> getExpertMode() { return expertModeData; }
    public LiveData<Boolean> getEnabledState() { return expertModeData; }

    public void postOperation(ConfigData operation) {
        operationData.setValue(operation);
    }

    public void setSelectedOperation(ConfigData selectedOperation) {
        this.selectedOperation = selectedOperation;
    }
}
