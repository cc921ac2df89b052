package idv.xunqun.navier;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import idv.xunqun.navier.NavierPanelDesigner.PartNail;
import idv.xunqun.navier.v2.parts.GridBoard;

/**
 * The canvas of NavierPanelDesigner: the 16 x 8 grid with the parts of the
 * panel. A part chosen from the drawer is the current part: it follows the
 * finger until OK sticks it or cancel drops it. A long press on a placed part
 * takes it up, it follows the finger and stays where the finger leaves it.
 */
public class LayoutPanel extends View {

	public ArrayList<PartNail> _allPartNails = new ArrayList<PartNail>();
	public int _unitPixel, _screenWidthMargin, _screenHeightMargin;

	PartNail _currentPartNail; // the part being placed or moved
	float _touchX, _touchY; // last touch point

	Paint _gridPaint, _currentPaint;

	public LayoutPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		_gridPaint = new Paint();
		_gridPaint.setColor(Color.WHITE);
		_gridPaint.setStyle(Paint.Style.STROKE);
		_gridPaint.setAlpha(80);
		_currentPaint = new Paint();
		_currentPaint.setColor(Color.YELLOW);
		_currentPaint.setAlpha(60);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_unitPixel = Math.min(w / GridBoard.WIDTH_UNIT_COUNT, h / GridBoard.HEIGHT_UNIT_COUNT);
		_screenWidthMargin = (w - _unitPixel * GridBoard.WIDTH_UNIT_COUNT) / 2;
		_screenHeightMargin = (h - _unitPixel * GridBoard.HEIGHT_UNIT_COUNT) / 2;
		for (PartNail p : _allPartNails)
			p.setRect();
		if (_currentPartNail != null)
			_currentPartNail.setRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		for (int i = 0; i <= GridBoard.WIDTH_UNIT_COUNT; i++) {
			int x = _screenWidthMargin + i * _unitPixel;
			canvas.drawLine(x, _screenHeightMargin, x, _screenHeightMargin + _unitPixel * GridBoard.HEIGHT_UNIT_COUNT, _gridPaint);
		}
		for (int i = 0; i <= GridBoard.HEIGHT_UNIT_COUNT; i++) {
			int y = _screenHeightMargin + i * _unitPixel;
			canvas.drawLine(_screenWidthMargin, y, _screenWidthMargin + _unitPixel * GridBoard.WIDTH_UNIT_COUNT, y, _gridPaint);
		}
		for (PartNail p : _allPartNails)
			drawPartNail(canvas, p);
		if (_currentPartNail != null) {
			if (!_allPartNails.contains(_currentPartNail))
				drawPartNail(canvas, _currentPartNail);
			int[] r = _currentPartNail.ELEM_RECT;
			canvas.drawRect(r[0], r[1], r[2], r[3], _currentPaint);
		}
	}

	private void drawPartNail(Canvas canvas, PartNail p) {
		p.drawShadow(canvas, _unitPixel, _screenWidthMargin, _screenHeightMargin, p.ELEM_PIN);
		p.drawNail(canvas, _screenWidthMargin, _screenHeightMargin, _unitPixel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_touchX = event.getX();
		_touchY = event.getY();
		if (_currentPartNail != null && _unitPixel > 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// the part is centred under the finger, inside the grid
				int x = Math.round((_touchX - _screenWidthMargin) / _unitPixel - _currentPartNail.ELEM_DIMENSION[0] / 2f);
				int y = Math.round((_touchY - _screenHeightMargin) / _unitPixel - _currentPartNail.ELEM_DIMENSION[1] / 2f);
				x = Math.max(0, Math.min(x, GridBoard.WIDTH_UNIT_COUNT - _currentPartNail.ELEM_DIMENSION[0]));
				y = Math.max(0, Math.min(y, GridBoard.HEIGHT_UNIT_COUNT - _currentPartNail.ELEM_DIMENSION[1]));
				_currentPartNail.setPin(new int[] { x, y });
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// a placed part taken up by a long press stays where it is left
				if (_allPartNails.contains(_currentPartNail)) {
					_currentPartNail = null;
					invalidate();
				}
				break;
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Long press: take up the placed part under the finger to move it.
	 */
	public void onLongClick() {
		if (_currentPartNail != null)
			return;
		for (int i = _allPartNails.size() - 1; i >= 0; i--) {
			int[] r = _allPartNails.get(i).ELEM_RECT;
			if (_touchX >= r[0] && _touchX < r[2] && _touchY >= r[1] && _touchY < r[3]) {
				_currentPartNail = _allPartNails.get(i);
				invalidate();
				return;
			}
		}
	}

	/**
	 * A part chosen in the drawer becomes the current part, in the middle of
	 * the grid. Each choice is a part of its own.
	 */
	public void addEditablePartNail(PartNail p) {
		_currentPartNail = ((NavierPanelDesigner) getContext()).new PartNail(p.ELEM_NAME, p.ELEM_ID,
				p.ELEM_DIMENSION, p.ELEM_DRAWABLE, p.ELEM_ISNAVPART);
		_currentPartNail.setPin(new int[] { (GridBoard.WIDTH_UNIT_COUNT - p.ELEM_DIMENSION[0]) / 2,
				(GridBoard.HEIGHT_UNIT_COUNT - p.ELEM_DIMENSION[1]) / 2 });
		invalidate();
	}

	// OK: the current part goes on the panel
	public void stickCurrentPartNail() {
		if (_currentPartNail != null && !_allPartNails.contains(_currentPartNail))
			_allPartNails.add(_currentPartNail);
		_currentPartNail = null;
		invalidate();
	}

	// cancel: a new current part is dropped
	public void cancelCurrentPartNail() {
		_currentPartNail = null;
		invalidate();
	}

	// an empty panel
	public void handleNewButton() {
		_allPartNails.clear();
		_currentPartNail = null;
		invalidate();
	}

	public void handleLoadLayout(ArrayList<PartNail> list) {
		_allPartNails.clear();
		_allPartNails.addAll(list);
		_currentPartNail = null;
		invalidate();
	}
}
