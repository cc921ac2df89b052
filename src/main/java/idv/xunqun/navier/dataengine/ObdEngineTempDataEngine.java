/*
 * Polls the engine coolant temperature through the shared Obd2Manager and relays each reading to
 * registered listeners. One lazily built instance connects the manager, attaches a manager
 * listener and starts a timer that queues a high-priority coolant command. Matching results reach
 * listeners as formatted text plus the numeric temperature, and a manager disconnect is relayed
 * too. Removing the last listener calls destory, which stops polling and clears the instance so
 * the next getInstance starts over.
 */
package idv.xunqun.navier.dataengine;

import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import idv.xunqun.navier.manager.Obd2Manager;
import idv.xunqun.navier.service.AbstractGatewayService;
import idv.xunqun.navier.service.ObdCommandJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ObdEngineTempDataEngine extends BaseDataEngine {
    private static ObdEngineTempDataEngine instance;

    private Timer timer;
    /**
     * Keeps registerObd from connecting and attaching the manager listener twice; destory resets
     * it so registerListener can restart polling.
     */
    private boolean isRegister = false;
    private List<ObdEngineTempDataListener> listeners = new ArrayList<>();
    private Obd2Manager.Obd2ManagerListener obd2ManagerListener = new Obd2Manager.Obd2ManagerListener() {
        @Override
        public void onBluetoothNotAvailable() {

        }

        @Override
        public void onStateUpdate(ObdCommandJob job) {
            // Each job reaching this listener is checked by command name, so only coolant results
            // are forwarded; the cast relies on a job with this name carrying an
            // EngineCoolantTemperatureCommand.
            if(job.getCommand().getName().equals(AvailableCommandNames.ENGINE_COOLANT_TEMP.getValue())){
                castResult(job.getCommand().getFormattedResult(),
                        ((EngineCoolantTemperatureCommand)job.getCommand()).getTemperature());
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
            castDisconnected();
        }
    };



    private ObdEngineTempDataEngine() {
        registerObd();
        startTimerIfNeeded();

    }

    private void castDisconnected() {
        for (ObdEngineTempDataListener l: listeners) {
            l.onDisconnected();
        }
    }


    private void castResult(String formatedResult, float level) {
        for (ObdEngineTempDataListener l: listeners){
            l.onValueChanged(formatedResult, level);
        }
    }

    public static ObdEngineTempDataEngine getInstance(){
        if(instance == null){
            instance = new ObdEngineTempDataEngine();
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
            // Delay 0 and period 10000 ms: the first command is queued at once, then about every
            // ten seconds, on the timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Obd2Manager.getInstance().queueCommand(
                            new EngineCoolantTemperatureCommand(), AbstractGatewayService.Priority.HIGH);
                }
            }, 0, 10000);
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

    public void registerListener(ObdEngineTempDataListener l) {
        if(!isRegister){
            // Runs only after destory on this object, rebuilding the manager link and timer before
            // the listener is added.
            registerObd();
            startTimerIfNeeded();
        }

        listeners.add(l);
    }

    public void unregisterListener(ObdEngineTempDataListener l) {
        listeners.remove(l);
        // Also true when removing from an already empty list, so an unmatched unregister still
        // tears the engine down.
        if(listeners.size()==0){
            destory();
        }
    }

    public interface ObdEngineTempDataListener{
        void onValueChanged(String formatedResult, float temp);
        void onDisconnected();
    }
}
