/*
 * Polls the OBD2 adapter for mass air flow and passes each reading to registered listeners. One
 * lazily created instance connects through Obd2Manager, registers one manager listener and runs a
 * Timer that queues a MassAirFlowCommand every ten seconds. Results come back through
 * onStateUpdate, which picks out the MAF command by name and forwards its formatted text and
 * numeric value. A disconnect is forwarded the same way. Removing the last listener tears
 * everything down and clears the instance.
 */
package idv.xunqun.navier.dataengine;

import com.github.pires.obd.commands.engine.MassAirFlowCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import idv.xunqun.navier.manager.Obd2Manager;
import idv.xunqun.navier.service.AbstractGatewayService;
import idv.xunqun.navier.service.ObdCommandJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ObdMassAirFlowDataEngine extends BaseDataEngine{
    private static ObdMassAirFlowDataEngine instance;
    private Timer timer;

    /**
     * Guards registerObd so the manager listener is added at most once, until destory resets it.
     */
    private boolean isRegister = false;
    private List<ObdMassAirFlowDataListener> listeners = new ArrayList<>();

    private Obd2Manager.Obd2ManagerListener obd2ManagerListener = new Obd2Manager.Obd2ManagerListener() {
        @Override
        public void onBluetoothNotAvailable() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {
            castDisconnected();
        }

        @Override
        public void onDeviceNoSelect() {

        }

        @Override
        public void onStateUpdate(ObdCommandJob job) {
            // The manager reports every finished job, including commands queued by other engines,
            // so this name check filters for MAF before the cast below relies on it.
            if(job.getCommand().getName().equals(AvailableCommandNames.MAF.getValue())){
                castResult(job.getCommand().getFormattedResult(),
                        ((MassAirFlowCommand)job.getCommand()).getMAF());
            }

        }
    };

    private ObdMassAirFlowDataEngine(){
        registerObd();
        startTimerIfNeeded();
    }

    private void castDisconnected() {
        for (ObdMassAirFlowDataListener l: listeners) {
            l.onDisconnected();
        }
    }



    private void castResult( String formatedResult, double maf){
        for (ObdMassAirFlowDataListener l: listeners){
            l.onValueChanged(formatedResult, maf);
        }
    }

    public static ObdMassAirFlowDataEngine getInstance() {
        if(null == instance){
            instance = new ObdMassAirFlowDataEngine();
        }
        return instance;
    }

    private void registerObd() {
        if(isRegister){return;}
        Obd2Manager.getInstance().connect();
        Obd2Manager.getInstance().registerListener(obd2ManagerListener);
        isRegister = true;
    }

    private void startTimerIfNeeded() {
        if(timer == null) {
            timer = new Timer();
            // Delay 0 sends the first request at once, and later ones follow every 10000 ms at
            // high priority, queued from the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Obd2Manager.getInstance().queueCommand(
                            new MassAirFlowCommand(), AbstractGatewayService.Priority.HIGH);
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
        // Clearing the static reference makes the next getInstance build a new engine that
        // reconnects and restarts its timer.
        instance = null;
    }

    public void registerListener(ObdMassAirFlowDataListener l) {
        // An engine reused after destory has no timer or manager listener, so both are restored
        // here before the listener is added.
        if(!isRegister){
            registerObd();
            startTimerIfNeeded();
        }

        listeners.add(l);

    }

    public void unregisterListener(ObdMassAirFlowDataListener l) {
        listeners.remove(l);
        if(listeners.size()==0){
            destory();
        }

    }

    public interface ObdMassAirFlowDataListener{
        void onValueChanged(String formatedResult, double maf);
        void onDisconnected();
    }
}
