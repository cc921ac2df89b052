/*
 * Tracks a device's progress along a DirectionRoute made of legs, steps and polyline points, and
 * decides when the route should be replanned. getShortestPointOfRoute snaps each position to the
 * nearest nearby route segment and writes the match back into the route's current leg, step and
 * point indices. isLeaveTheStep and isNeedReplan build on that match to report step changes and to
 * count misses. The remaining-distance, arrival-time, road-angle and instruction queries all read
 * those shared route indices, so they reflect whichever match was written last.
 */
package com.beldelio.navigationlibrary.core;

import android.location.Location;

import com.beldelio.navigationlibrary.model.DirectionRoute;
import com.beldelio.navigationlibrary.model.DirectionSign;
import com.beldelio.navigationlibrary.model.DirectionStep;
import com.beldelio.navigationlibrary.model.SimpleLatLng;
import com.beldelio.navigationlibrary.utils.MapUtils;

import java.util.List;

public class NavierNavigationEngine {

    /**
     * Notified by isNeedReplan each time isLeaveTheStep returns true, including when the position
     * matched no segment, before the replan decision is made.
     */
    public interface EngineListener {
        void onStepChanged();
    }

    /**
     * A replan is requested only once replanTolerance exceeds this, so on the fifth miss in a row.
     */
    public final int MAX_COUNT_TO_REPLAN = 4;
    /**
     * Meters, compared with the distance to the last waypoint in isArrived.
     */
    public final int ARRIVE_LIMMIT = 80;
    /**
     * Counts consecutive updates with no route match; any match or any returned replan resets it
     * to 0.
     */
    private int replanTolerance = 0;
    /**
     * Meters; a position must lie within this of a segment's perpendicular foot to match it, and
     * it is also the starting bound for the closest-match search.
     */
    public final int PERDESTANCE_LIMMIT = 25;
    /**
     * Meters; a position this close to the previous step's last point cannot match the following
     * step.
     */
    public final int TURN_AWAY_DISTANCE = 10;
    /**
     * Degrees; the largest base angle isAngleInTheLimit allows at either end of a segment.
     */
    public double ANGLE_LIMMIT = 90;
    private String TAG = this.getClass().getSimpleName();
    private DirectionRoute route;

    /**
     * The [leg, step, point] of the last match seen by isLeaveTheStep; null until the first match.
     */
    private int[] lastShortest;
    /**
     * The latest snapped position, starting at route.from and overwritten only when a segment
     * match is accepted.
     */
    private SimpleLatLng perpenPoint;

    public NavierNavigationEngine(DirectionRoute route) {
        this.route = route;
        perpenPoint = route.from;
    }

    /**
     * Returns true for step 0 of any leg. Otherwise it returns false while the position is still
     * within 10 m of the previous step's end, so a fix near a turn corner stays on the earlier
     * step.
     */
    private boolean awayFromLastStep(SimpleLatLng curr, int legIndex, int stepIndex) {
        if (stepIndex == 0) {
            return true;
        }

        List<SimpleLatLng> lastStepPlist = route.legList.get(legIndex).stepList.get(stepIndex - 1).polylineList;

        double lastPointDist = distance(lastStepPlist.get(lastStepPlist.size() - 1), curr);
        return !(lastPointDist < TURN_AWAY_DISTANCE);
    }

    /**
     * Measures the angle at the turn corner between the point before it and the second point of
     * the next step. Longitude differences are scaled by cos(latitude) so east and north offsets
     * have similar lengths, which means each step needs at least two points.
     */
    private double calTurnAngle(int preLegIndex, int preStepIndex, int nextLegIndex, int nextStepIndex) {
        DirectionStep preStep = route.legList.get(preLegIndex).stepList.get(preStepIndex);
        DirectionStep nextStep = route.legList.get(nextLegIndex).stepList.get(nextStepIndex);
        SimpleLatLng latlng1 = preStep.polylineList.get(preStep.polylineList.size() - 1);//轉彎處
        SimpleLatLng latlng2 = preStep.polylineList.get(preStep.polylineList.size() - 2);
        SimpleLatLng latlng3 = nextStep.polylineList.get(1);
        return MapUtils.turnAngle((latlng2.getLongitude() - latlng1.getLongitude()) * Math.cos(Math.toRadians(latlng2.getLatitude())),
                latlng2.getLatitude() - latlng1.getLatitude(),
                (latlng3.getLongitude() - latlng1.getLongitude()) * Math.cos(Math.toRadians(latlng3.getLatitude())),
                latlng3.getLatitude() - latlng1.getLatitude());
    }

    /**
     * Scans the current leg from its current step, and later legs from step 0, at most 10 steps
     * per leg. It keeps the segment with the smallest perpendicular distance, keeping the earlier
     * one on ties, stores it in the route, and returns an empty array if nothing qualifies.
     */
    private int[] getShortestPointOfRoute(SimpleLatLng curr) {
        int minStep = -1;
        int minLeg = 0;
        int minIndex = 0;
        double minDistance = PERDESTANCE_LIMMIT;

        for (int leg = route.currentLeg; leg < route.legList.size(); leg++) {
            int firstStep = leg == route.currentLeg ? route.currentStep : 0;
            // Math.min clamps the window so a current step past the list end gives zero
            // iterations.
            for (int step = Math.min(firstStep,route.legList.get(leg).stepList.size());
                 step < Math.min(firstStep + 10,route.legList.get(leg).stepList.size()); step++) {

                List<SimpleLatLng> plist = route.legList.get(leg).stepList.get(step).polylineList;
                for (int i = 0; i < plist.size() - 1; i++) {
                    SimpleLatLng curPoint = plist.get(i);
                    SimpleLatLng nextPoint = plist.get(i + 1);
                    // This local shadows the field, which changes only when a candidate is
                    // accepted below.
                    SimpleLatLng perpenPoint = getPerpenPoint(curPoint, nextPoint, curr);
                    double distance1 = distance(curr, curPoint);
                    double distance2 = distance(curr, nextPoint);
                    double pdistance = distance(curr, perpenPoint);

                    // The foot lies on the infinite line through both points, so the next check
                    // decides whether the position is really beside this segment.
                    if (pdistance > PERDESTANCE_LIMMIT) {
                        continue;
                    }

                    // Accepts a fix that projects inside the segment or is within 25 m of either
                    // endpoint. Example: a fix 5 m from the line but 30 m past its end fails both
                    // checks.
                    if (isAngleInTheLimit(curPoint, nextPoint, curr, pdistance) || distance1 < PERDESTANCE_LIMMIT || distance2 < PERDESTANCE_LIMMIT) {

                        if (minStep == -1 || pdistance < minDistance) {
                            if (!awayFromLastStep(curr, leg,step))
                                continue;

                            this.perpenPoint = perpenPoint;
                            minDistance = pdistance;
                            minLeg = leg;
                            minStep = step;
                            minIndex = i;
                        }
                    }
                }
            }
        }

        if (minStep != -1) {
            route.currentLeg = minLeg;
            route.currentStep = minStep;
            route.currentRPoint = minIndex;
            route.currentPerpenPoint = perpenPoint;
            return new int[]{minLeg, minStep, minIndex};
        } else {
            return new int[]{};
        }
    }

    /**
     * Location.distanceBetween writes the distance in meters to results[0]; the second slot
     * receives the initial bearing.
     */
    public double distance(SimpleLatLng a, SimpleLatLng b)
    {
        float[] results = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }

    /**
     * Adds the distance from the position to the next polyline point and then the lengths of the
     * remaining segments to the step's end. Example: current index 2 of 5 points gives
     * d(curr,p3)+d(p3,p4).
     */
    public double distanceOfLeftRpoint(SimpleLatLng curr)
    {
        int rindex = route.currentRPoint;
        List<SimpleLatLng> plist = route.legList.get(route.currentLeg).stepList.get(route.currentStep).polylineList;

        if (rindex == plist.size() - 1)
            return distance(curr,plist.get(rindex));

        double distance = distance(curr,plist.get(rindex + 1));

        for (rindex = rindex + 1; rindex < plist.size() - 1; rindex++)
            distance += distance(plist.get(rindex),plist.get(rindex+1));

        return distance;
    }

    public double getAlarmDistance(float speedMpS) {
        float speedKmPh = speedMpS * 3600 / 1000;
        // Grows with the square of speed: 10 m/s is 36 km/h, so 36·36·0.2+20 = 279.2.
        return (speedKmPh * speedKmPh) * 0.2 + 20;
    }

    public DirectionRoute getDirectionPlan() {
        return route;
    }

    //计算返回预计到达时间（秒）
    public int getEstimateArrivalTime() {
        // The current step's share is its duration scaled by how close the current polyline point
        // is to the step's end. Example: 300 m from the start, 100 m from the end and 80 s gives
        // 20 s. The compound additions truncate each term to int.
        int curLeg=route.currentLeg;
        int curStep=route.currentStep;
        int curPointIndex =route.currentRPoint;
        int estimatedSeconds=0;

        //步骤内剩余时间
        SimpleLatLng currentPoint=route.legList.get(curLeg).stepList.get(curStep).polylineList.get(curPointIndex);
        SimpleLatLng stepStartPoint=route.legList.get(curLeg).stepList.get(curStep).polylineList.get(0);
        SimpleLatLng stepEndPoint=route.legList.get(curLeg).stepList.get(curStep).polylineList.get(route.legList.get(curLeg).stepList.get(curStep).polylineList.size()-1);
        double distToStepStart=distance(currentPoint,stepStartPoint);
        double distToStepEnd=distance(currentPoint,stepEndPoint);
        double ratio=distToStepEnd/(distToStepStart+distToStepEnd);
        estimatedSeconds+=route.legList.get(curLeg).stepList.get(curStep).durationValue*ratio;

        //当前步骤以外的剩余时间
        for(int legIndex=curLeg;legIndex<route.legList.size();legIndex++)
        {
            // Starts one past the current step in the current leg; later legs count every step.
            for(int stepIndex=(legIndex==curLeg ? curStep+1 : 0);stepIndex<route.legList.get(legIndex).stepList.size();stepIndex++)
            {
                estimatedSeconds+=route.legList.get(legIndex).stepList.get(stepIndex).durationValue;
            }
        }
        return estimatedSeconds;
    }

    /**
     * Always reads the first step of the first leg, whatever the current progress.
     */
    public String getInitTrunIntruction()
    {
        return route.legList.get(0).stepList.get(0).htmlInstructions;
    }

    public SimpleLatLng getLockedPosition()
    {
        return perpenPoint;
    }

    public Double getNextTurnAngle()
    {
        return getNextTurnAngle(route.currentLeg,route.currentStep);
    }

    /**
     * Returns the angle into the next step, or into the next leg's first step at a leg's end. It
     * returns -1.0 on the route's final step or when a lookup throws, for example a step with
     * fewer than two points.
     */
    public Double getNextTurnAngle(int currentLeg,int currentStep) {
        try {
            if (currentStep + 1 < route.legList.get(currentLeg).stepList.size()) {
                return calTurnAngle(currentLeg,currentStep,currentLeg, currentStep + 1);
            } else if (currentLeg + 1 < route.legList.size()) {
                return calTurnAngle(currentLeg,currentStep,currentLeg + 1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1.0;
    }

    //计算垂直点
    public SimpleLatLng getPerpenPoint(SimpleLatLng s, SimpleLatLng e, SimpleLatLng p) {
        // Treats longitude as x and latitude as y on a flat plane without cos scaling, and
        // projects p onto the line through s and e. Coincident s and e make the denominator zero.
        double x1 = s.getLongitude(), y1 = s.getLatitude(), x2 = e.getLongitude(), y2 = e.getLatitude(), x0 = p.getLongitude(), y0 = p.getLatitude();

        // Example: s=(0,0), e=(2,0), p=(1,1) gives x=(4+0-0)/4=1 and y=0, so the foot is (1,0).
        double x = (x0 * Math.pow(x1 - x2, 2) + x1 * Math.pow(y1 - y2, 2) - (y1 - y0) * (x1 - x2) * (y1 - y2)) / (Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        double y = (y1 * Math.pow(x1 - x2, 2) + y0 * Math.pow(y1 - y2, 2) + (x0 - x1) * (x1 - x2) * (y1 - y2)) / (Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

        return new SimpleLatLng(y, x);
    }

    /**
     * Returns the heading of the current segment, or 0.0 when the current point is the step's last
     * and has no following point.
     */
    public double getRoadAngle()
    {
        try {
            SimpleLatLng start = route.legList.get(route.currentLeg).stepList.get(route.currentStep).polylineList.get(route.currentRPoint);
            SimpleLatLng end = route.legList.get(route.currentLeg).stepList.get(route.currentStep).polylineList.get(route.currentRPoint + 1);
            return roadAngle((end.getLongitude() - start.getLongitude()) * Math.cos(Math.toRadians(end.getLatitude())),
                    end.getLatitude() - start.getLatitude());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public String getTrunIntruction() {
        return getTrunIntruction(route.currentStep);

    }

    /**
     * curStep is an index inside route.currentLeg. Returns the instruction of the step after it,
     * or of the next leg's first step, and null at the end of the route or on an out-of-range
     * index.
     */
    public String getTrunIntruction(int curStep) {
        try {
            String curInstruction = null, nextInstruction = null;

            if (curStep + 1 < route.legList.get(route.currentLeg).stepList.size()) {
                curInstruction = route.legList.get(route.currentLeg).stepList.get(curStep + 1).htmlInstructions;

                if (curStep + 2 < route.legList.get(route.currentLeg).stepList.size()) {
                    nextInstruction = route.legList.get(route.currentLeg).stepList.get(curStep + 2).htmlInstructions;
                } else if (route.currentLeg + 1 < route.legList.size()) {
                    nextInstruction = route.legList.get(route.currentLeg + 1).stepList.get(0).htmlInstructions;
                }

            } else if (route.currentLeg + 1 < route.legList.size()) {
                curInstruction = route.legList.get(route.currentLeg + 1).stepList.get(0).htmlInstructions;

                if (1 < route.legList.get(route.currentLeg + 1).stepList.size()) {
                    nextInstruction = route.legList.get(route.currentLeg + 1).stepList.get(1).htmlInstructions;
                } else if (route.currentLeg + 2 < route.legList.size()) {
                    nextInstruction = route.legList.get(route.currentLeg + 2).stepList.get(0).htmlInstructions;
                }
            } else {
                return null;
            }

            return curInstruction;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when either index is out of range.
     */
    public DirectionSign getTurnManeuver(int curLeg,int curStep)
    {
        try
        {
            return route.legList.get(curLeg).stepList.get(curStep).maneuverSign;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //計算point是否在直線90度內
    public boolean isAngleInTheLimit(SimpleLatLng s, SimpleLatLng e, SimpleLatLng p, double pdistance) {
        // Compares the angle at s and at e between the segment and the vector to p, in raw degree
        // coordinates. Both must be at most 90, so p projects within the segment.
        double x1 = s.getLongitude(), y1 = s.getLatitude(), x2 = e.getLongitude(), y2 = e.getLatitude(), x0 = p.getLongitude(), y0 = p.getLatitude();
        double angle1 = MapUtils.deltaAngle(x2 - x1, y2 - y1, x0 - x1, y0 - y1);
        double angle2 = MapUtils.deltaAngle(x1 - x2, y1 - y2, x0 - x2, y0 - y2);

        if (angle1 > ANGLE_LIMMIT || angle2 > ANGLE_LIMMIT) {
            return false;
        }

        return true;
    }

    public boolean isArrived(SimpleLatLng curr)
    {
        // The last waypoint is taken as the destination; results[0] holds the distance in meters.
        SimpleLatLng end=route.wayPointList.get(route.wayPointList.size()-1);
        float[] results = new float[3];
        Location.distanceBetween(curr.getLatitude(),curr.getLongitude(),end.getLatitude(),end.getLongitude(),results);
        return  results[0] <= ARRIVE_LIMMIT;
    }

    public boolean isExceedToleratePhase() {
        return replanTolerance > MAX_COUNT_TO_REPLAN;
    }

    //判断是否偏离路线
    public boolean isLeaveTheStep(SimpleLatLng curr) {
        // A miss means off route. The first match, or a match on the same leg and step with any
        // point index, counts as staying. A match on a different step is remembered and reported
        // as leaving, so advancing to the next step also returns true.
        int[] shortestRoute = getShortestPointOfRoute(curr);

        if (shortestRoute.length == 0) {
            return true;
        }

        if (lastShortest == null || lastShortest.length == 0) {
            lastShortest = shortestRoute;
            return false;
        }

        if (shortestRoute[0] == lastShortest[0] && shortestRoute[1] == lastShortest[1]) {
            return false;
        } else {
            lastShortest = shortestRoute;
            return true;
        }
    }

    /**
     * Returns true at once when no route is loaded. Otherwise a step change that still matches
     * resets the counter, and a miss raises it until the limit triggers a replan.
     */
    public boolean isNeedReplan(SimpleLatLng curr, EngineListener engineListener)
    {
        if (route == null)
        {
            replanTolerance=0;
            return true;
        }

        if(isLeaveTheStep(curr))
        {
            // A miss writes nothing back, so this repeats the same search and misses again. After
            // a match it searches from the step just stored.
            int[] shortestRoute = getShortestPointOfRoute(curr);

            if (engineListener != null)
            {
                engineListener.onStepChanged();
            }

            if (shortestRoute.length == 0)
            {
                replanTolerance++;

                // Example: the fifth consecutive miss makes replanTolerance 5, which exceeds 4, so
                // the counter resets and a replan is requested.
                if (isExceedToleratePhase()) {
                    replanTolerance = 0;
                    return true;
                }
                return false;
            } else {
                replanTolerance = 0;
                return false;
            }
        }

        replanTolerance = 0;
        return false;
    }

    public void loadRoute(DirectionRoute route)
    {
        // Only the route is replaced; lastShortest, perpenPoint and replanTolerance keep their
        // values.
        this.route=route;
    }

    public double roadAngle(double x, double y) {
        // atan2(east, north) gives degrees clockwise from north: north 0, east 90, west -90, south
        // ±180; x=1, y=1 gives 45.
        double angle = Math.atan2(x, y);
        angle = Math.toDegrees(angle);
        return angle;
    }
}
