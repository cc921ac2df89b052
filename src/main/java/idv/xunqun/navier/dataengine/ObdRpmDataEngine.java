/*
 * Polls the OBD2 adapter for engine RPM once a second and passes each reading to registered
 * listeners. One lazily created instance connects through Obd2Manager, registers a manager
 * listener and starts a Timer that queues a low-priority RPMCommand. onStateUpdate matches the
 * returned command by name and forwards its formatted text and integer RPM. Unregistering the last
 * listener cancels the timer, drops the manager listener and clears the instance.
 */
package idv.xunqun.navier.dataengine;

import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import idv.xunqun.navier.manager.Obd2Manager;
import idv.xunqun.navier.service.AbstractGatewayService;
import idv.xunqun.navier.service.ObdCommandJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ObdRpmDataEngine extends BaseDataEngine {
    private static ObdRpmDataEngine instance;

    private Timer timer;
    private List<ObdRpmDataListener> listeners = new ArrayList<>();

    private Obd2Manager.Obd2ManagerListener obd2ManagerListener = new Obd2Manager.Obd2ManagerListener() {
        @Override
        public void onBluetoothNotAvailable() {

        }

        @Override
        public void onStateUpdate(ObdCommandJob job) {
            // Jobs for every command on the shared manager arrive here, so only the engine RPM
            // result is cast to RPMCommand.
            if(job.getCommand().getName().equals(AvailableCommandNames.ENGINE_RPM.getValue())){
                castResult(job.getCommand().getFormattedResult(),
                        ((RPMCommand)job.getCommand()).getRPM());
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

        }
    };
    /**
     * True while obd2ManagerListener is registered with the manager; destory sets it back to
     * false.
     */
    private boolean isRegister = false;

    private ObdRpmDataEngine() {
        registerObd();
        startTimerIfNeeded();

    }


    private void castResult(String formatedResult, int rpm) {
        for (ObdRpmDataListener l: listeners){
            l.onValueChanged(formatedResult, rpm);
        }
    }

    public static ObdRpmDataEngine getInstance(){
        if(instance == null){
            instance = new ObdRpmDataEngine();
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
                    Obd2Manager.getInstance().queueCommand(new RPMCommand(), AbstractGatewayService.Priority.LOW);
                }
            }, 0, 1000);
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

    public void registerListener(ObdRpmDataListener l) {
        // Rebuilds the manager registration and the timer when this object has already been torn
        // down by destory.
        if(!isRegister){
            registerObd();
            startTimerIfNeeded();
        }

        listeners.add(l);
    }

    public void unregisterListener(ObdRpmDataListener l) {
        listeners.remove(l);
        // Polling stops only when no listeners are left. For example, registering A and B and then
        // removing A keeps it running, and removing B then stops it.
        if(listeners.size()==0){
            destory();
        }
    }


    public interface ObdRpmDataListener{
        void onValueChanged(String formatedResult, int rpm);
    }

}
