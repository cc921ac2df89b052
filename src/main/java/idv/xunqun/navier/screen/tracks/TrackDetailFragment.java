/*
 * Shows one recorded track in a sliding panel, with summary figures from the record's data and a
 * white stroke drawing of its speed polyline. The presenter calls showRecord: if the panel is
 * showing, it slides out first and showRecord runs again when the slide-out ends; otherwise the
 * panel slides in. One second after each showRecord call, bindRecord fills the text views and
 * starts loadTrack. loadTrack decodes the polyline on a computation thread, builds its bounds,
 * scales it into a Path sized to the view, and draws it on the main thread. ButterKnife binding in
 * onViewCreated must run before showRecord or dismissPanel.
 */
package idv.xunqun.navier.screen.tracks;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import idv.xunqun.navier.R;
import idv.xunqun.navier.model.SimplePoint;
import idv.xunqun.navier.model.db.TrackData;
import idv.xunqun.navier.model.db.TrackRecord;
import idv.xunqun.navier.runtimerecord.BoundedPolyline;
import idv.xunqun.navier.util.CommonUtil;
import idv.xunqun.navier.util.PolylineUtil;
import idv.xunqun.navier.view.PathView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TrackDetailFragment extends Fragment implements TracksContract.DetailView {

    @BindView(R.id.panel)
    ViewGroup vPanel;
    @BindView(R.id.path)
    PathView vPath;
    @BindView(R.id.speed)
    Button vSpeed;
    @BindView(R.id.map)
    Button vMap;
    @BindView(R.id.max)
    TextView vMax;
    @BindView(R.id.min)
    TextView vMin;
    @BindView(R.id.avg)
    TextView vAvg;
    @BindView(R.id.height)
    TextView vHeight;
    @BindView(R.id.duration)
    TextView vDuration;
    @BindView(R.id.deviation)
    TextView vDeviation;
    @BindView(R.id.fromto)
    TextView vFromTo;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private TracksContract.Presenter presenter;
    private TrackRecord trackRecord;

    public TrackDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void setPresenter(TracksContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initAnimations();
    }

    /**
     * Reads the PathView's current size, so the result fits only once the view has been laid out.
     * Each dimension is reduced by 4dp, and 2dp is passed on to PolylineUtil.toPath.
     */
    private Path createPath(BoundedPolyline polyline) throws Exception {
        return PolylineUtil
                .toPath(polyline,
                        vPath.getWidth() - CommonUtil.dpToPx(4),
                        vPath.getHeight() - CommonUtil.dpToPx(4),
                        CommonUtil.dpToPx(2));
    }

    /**
     * Top is the largest Y, left and right are the smallest and largest X, and bottom is fixed at
     * 0 rather than taken from the points. For example, points (1,5), (3,2) and (-2,7) give left
     * -2, top 7, right 3 and bottom 0.
     */
    private static BoundedPolyline createBoundedPolyline(List<SimplePoint> points) throws Exception {

        // Seeding from the first point means an empty list throws here; inside loadTrack that
        // error reaches the error callback, and nothing is drawn.
        float top = (float) points.get(0).getY();
        float left = (float) points.get(0).getX();
        float right = (float) points.get(0).getX();

        for (SimplePoint p : points) {
            top = (p.getY() > top) ? (float) p.getY() : top;
            left = (p.getX() < left) ? (float) p.getX() : left;
            right = (p.getX() > right) ? (float) p.getX() : right;
            Log.d("TrackDetail", "apply: " + p.getX() + " , " + p.getY());
        }
        float bottom = 0f;

        RectF bounds = new RectF(left, top, right, bottom);
        return new BoundedPolyline(bounds, points);
    }

    private void drawPath(Path path) throws Exception {
        Paint paint = new Paint();
        paint.setStrokeWidth(CommonUtil.dpToPx(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        vPath.setPath(null, path, paint);
    }

    /**
     * trackRecord stays null until showRecord has run.
     */
    @OnClick(R.id.delete)
    void onDelete() {
        //Delete the track
        presenter.deleteTrack(trackRecord);
    }

    @OnClick(R.id.speed)
    void onSpeed() {

    }

    /**
     * The listener is set only when the panel is visible. When the panel is hidden, no animation
     * starts and the listener's callbacks never fire. The shared slide-out animation keeps
     * whichever listener was set last.
     */
    private void hidePanel(AnimationListener listener) {
        if (vPanel.getVisibility() == View.VISIBLE) {
            slideOutAnimation.setAnimationListener(listener);
            vPanel.startAnimation(slideOutAnimation);
        }
    }

    private void loadTrack(String data) {
        // Decoding and bounds run off the main thread, while drawPath must run on the main thread
        // because it touches the view. Any failure along the chain is only printed.
        Observable.just(data)
                .subscribeOn(Schedulers.computation())
                .map(PolylineUtil::decode)
                .map(TrackDetailFragment::createBoundedPolyline)
                .map(this::createPath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::drawPath, Throwable::printStackTrace);
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.panel_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.panel_slide_out);
        // Starting GONE makes the first showRecord take the slide-in branch.
        vPanel.setVisibility(View.GONE);
    }

    private void bindRecord(TrackRecord trackRecord) {
        loadTrack(trackRecord.getSpeedPolyline());
        TrackData data = trackRecord.getData(new Gson());
        vFromTo.setText(data.from + " -> " + data.to);

        String[] dur = CommonUtil.formatDuration(data.duration);
        String[] max = CommonUtil.formatSpeed(data.maxSpeed);
        String[] min = CommonUtil.formatSpeed(data.minSpeed);
        String[] avg = CommonUtil.formatSpeed(data.avgSpeed);
        // Duration shows both parts of the formatted result joined together, while each speed
        // shows only its first part.
        vDuration.setText(dur[0] + dur[1]);
        vMax.setText(max[0]);
        vMin.setText(min[0]);
        vAvg.setText(avg[0]);
        // Parses the formatted max and min speed text back into numbers and shows their
        // difference; "80" and "20" give "60.0". Text that is not a plain number throws
        // NumberFormatException here.
        vHeight.setText(String.valueOf(Double.valueOf(max[0]) - Double.valueOf(min[0])));
    }

    @Override
    public void dismissPanel() {
        hidePanel(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void showRecord(TrackRecord record) {
        trackRecord = record;

        // When a record is already open, the panel slides out, is set GONE, and showRecord runs
        // again. That second call takes the slide-in branch and posts its own delayed bind.
        if (vPanel.getVisibility() == View.VISIBLE) {
            hidePanel(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vPanel.setVisibility(View.GONE);
                    showRecord(record);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            vPanel.setVisibility(View.VISIBLE);
            vPanel.startAnimation(slideInAnimation);
        }

        // The Handler is bound to the calling thread's Looper. After 1000 ms, bindRecord runs with
        // the record captured by this call, even if a later call has already changed trackRecord.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindRecord(record);
            }
        }, 1000);
    }
}
