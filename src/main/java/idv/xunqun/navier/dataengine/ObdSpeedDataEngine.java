/*
 * Polls the OBD2 adapter for vehicle speed once a second and forwards each metric reading to
 * registered listeners. getInstance creates one shared engine that connects through Obd2Manager,
 * registers its manager listener and schedules a Timer that queues a low-priority SpeedCommand.
 * onStateUpdate picks the speed result out by command name and hands listeners its formatted text
 * and integer metric speed. When the last listener unregisters, destory cancels the timer,
 * unregisters from the manager and clears the instance.
 */
package idv.xunqun.navier.dataengine;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import idv.xunqun.navier.manager.Obd2Manager;
import idv.xunqun.navier.service.AbstractGatewayService;
import idv.xunqun.navier.service.ObdCommandJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * obd 請求車速資料
 */
public class ObdSpeedDataEngine extends BaseDataEngine {

    private static ObdSpeedDataEngine instance;
    private Timer timer;
    private List<ObdSpeedDataListener> listeners = new ArrayList<>();
    private boolean isRegister = false;
    private Obd2Manager.Obd2ManagerListener obd2ManagerListener = new Obd2Manager.Obd2ManagerListener() {
        @Override
        public void onBluetoothNotAvailable() {

        }

        @Override
        public void onStateUpdate(ObdCommandJob job) {
            // Only the SPEED command's result is handled; results of other commands sent through
            // the same manager fall through untouched.
            if(job.getCommand().getName().equals(AvailableCommandNames.SPEED.getValue())){
                castResult(job.getCommand().getFormattedResult(),
                        ((SpeedCommand)job.getCommand()).getMetricSpeed());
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

    private ObdSpeedDataEngine() {
        registerObd();
        startTimerIfNeeded();

    }


    private void castResult(String formatedResult, int metricSpeed) {
        for (ObdSpeedDataListener l: listeners){
            l.onValueChanged(formatedResult, metricSpeed);
        }
    }

    public static ObdSpeedDataEngine getInstance(){
        if(instance == null){
            instance = new ObdSpeedDataEngine();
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
                    Obd2Manager.getInstance().queueCommand(new SpeedCommand(), AbstractGatewayService.Priority.LOW);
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

    public void registerListener(ObdSpeedDataListener l) {
        // Both calls guard themselves, through isRegister and a null timer, so on a live engine
        // they do nothing and after destory they restore polling.
        registerObd();

        listeners.add(l);
        startTimerIfNeeded();
    }

    public void unregisterListener(ObdSpeedDataListener l) {
        // remove does nothing if l was never added, but the size check still runs, so
        // unregistering from an engine with no listeners calls destory as well.
        listeners.remove(l);
        if(listeners.size()==0){
            destory();
        }
    }


    public interface ObdSpeedDataListener{
        void onValueChanged(String formatedResult, int metricSpeed);
    }

}
