/*
 * Polls the OBD2 adapter for throttle position every three seconds and passes each percentage,
 * along with disconnect events, to registered listeners. A single lazily built instance connects
 * through Obd2Manager, registers one manager listener and runs a Timer that queues a high-priority
 * ThrottlePositionCommand. onStateUpdate selects the throttle result by command name, while
 * onDisconnected relays the manager's disconnect to every listener. Dropping the last listener
 * calls destory, which stops the timer, unregisters from the manager and clears the instance.
 */
package idv.xunqun.navier.dataengine;

import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import idv.xunqun.navier.manager.Obd2Manager;
import idv.xunqun.navier.service.AbstractGatewayService;
import idv.xunqun.navier.service.ObdCommandJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ObdThrottlePositionDataEngine extends BaseDataEngine {

    private static ObdThrottlePositionDataEngine instance;
    private Timer timer;

    private boolean isRegister = false;
    private List<ObdThrottlePositionDataListener> listeners = new ArrayList<>();
    private Obd2Manager.Obd2ManagerListener obd2ManagerListener = new Obd2Manager.Obd2ManagerListener() {
        @Override
        public void onBluetoothNotAvailable() {

        }

        @Override
        public void onStateUpdate(ObdCommandJob job) {
            // Every job finished by the shared manager passes through here, so the name check
            // limits the ThrottlePositionCommand cast to throttle results.
            if(job.getCommand().getName().equals(AvailableCommandNames.THROTTLE_POS.getValue())){
                castResult(job.getCommand().getFormattedResult(),
                        ((ThrottlePositionCommand)job.getCommand()).getPercentage());
            }
        }

        @Override
        public void onDeviceNoSelect() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {
            // Listeners are told of the disconnect, but the timer keeps queuing commands until
            // destory runs.
            castDisconnected();
        }
    };



    private ObdThrottlePositionDataEngine(){
        registerObd();
        startTimerIfNeeded();
    }

    private void castDisconnected() {
        for (ObdThrottlePositionDataListener l: listeners) {
            l.onDisconnected();
        }
    }

    private void castResult( String formatedResult, float value){
        for (ObdThrottlePositionDataListener l: listeners){
            l.onValueChanged(formatedResult, value);
        }
    }

    public static ObdThrottlePositionDataEngine getInstance(){
        if(instance == null){
            instance = new ObdThrottlePositionDataEngine();
        }
        return instance;
    }

    private void registerObd() {
        if(isRegister){
            return;
        }
        Obd2Manager.getInstance().connect();
        Obd2Manager.getInstance().registerListener(obd2ManagerListener);
        isRegister = true;
    }

    private void startTimerIfNeeded() {
        if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Obd2Manager.getInstance().queueCommand(
                            new ThrottlePositionCommand(), AbstractGatewayService.Priority.HIGH);
                }
            }, 0, 3000);
        }
    }

    @Override
    public void destory() {
        if(null != timer){
            timer.cancel();
            timer = null;
        }
        Obd2Manager.getInstance().unregisterListener(obd2ManagerListener);
        isRegister = false;
        instance = null;
    }

    public void registerListener(ObdThrottlePositionDataListener l) {

        // A destroyed engine has isRegister false, so its manager listener and timer are set up
        // again before the listener is added.
        if(!isRegister){
            registerObd();
            startTimerIfNeeded();
        }

        listeners.add(l);
    }

    public void unregisterListener(ObdThrottlePositionDataListener l) {
        listeners.remove(l);
        // The last removal tears down polling; the listener list itself is kept, though empty.
        if(listeners.size()==0){
            destory();
        }
    }

    public interface ObdThrottlePositionDataListener{
        void onValueChanged(String formatedResult, float value);
        void onDisconnected();
    }

}
