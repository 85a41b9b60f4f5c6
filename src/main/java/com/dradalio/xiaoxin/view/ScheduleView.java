/*
 * Draws a scrollable weekly timetable of seven day columns and numbered section rows, with
 * coloured course blocks, a left column of section numbers and a top row of day titles. Taps on a
 * block become OnCourseClickListener calls. onDraw sizes margin, row height and column width, then
 * paints grid, courses, numbers and header in that order, so the header and number column cover
 * courses scrolled beneath them. Dragging changes the offsets that every draw method adds.
 * drawCourses stores each course's screen rectangle, and onTouch hit-tests those stored bounds, so
 * taps only match after a draw.
 */
package com.dradalio.xiaoxin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.exiaoxin.ClassInfoActivity;
import com.dradalio.xiaoxin.model.CourseInfo;

import java.util.List;

public class ScheduleView extends View implements View.OnTouchListener {

	/**
	 * These sizes are static, so they are shared by every ScheduleView and overwritten on each
	 * onDraw; the initial values apply only until the first draw.
	 */
	private static int margin = 80;
	private static int rowHeight = 180;
	private static int columnWidth = 120;
	private static int hourCount = 10;
	private static int dayCount = 7;

	/**
	 * Scroll offsets in pixels. onTouch only ever moves them to negative values, which shifts the
	 * content left and up.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int touchDownX = -1;
	private int touchDownY = -1;

	private List<CourseInfo> courses;
	private Paint paint;
	private Context context;
	/**
	 * Set once a move passes 5 pixels from the last touch point. An ACTION_UP with it still false
	 * counts as a tap.
	 */
	private boolean dragged = false;
	public static final int colorWhite = Color.argb(255, 255, 255, 255);
	public static final int colorLightGray = Color.argb(255, 225, 225, 225);
	public static final int colorGray = Color.argb(255, 150, 150, 150);
	public static final int colorDarkGray = Color.argb(255, 150, 150, 150);
	public static final int colorBorder = Color.argb(180, 150, 150, 150);
	public static final int colorFaintGray = Color.argb(100, 150, 150, 150);
	public static final int[] courseColors = {
			Color.argb(200, 71, 154, 199),
			Color.argb(200, 230, 91, 62),
			Color.argb(200, 50, 178, 93),
			Color.argb(200, 102, 204, 204),
			Color.argb(200, 51, 102, 153),
			Color.argb(200, 102, 153, 204) };
	private String[] defaultWeekNames = new String[] {"周一","周二","周三","周四","周五","周六","周日"};
	private String monthText = "";
	private int textSize = 30;
	private OnCourseClickListener listener;
	/**
	 * Holds titles from the weekDateStrings resource at first and is replaced by setCourses.
	 * drawHeader reads entries 0 to 6, so the array needs seven.
	 */
	private String[] dayTitles;
	
	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dayTitles = context.getResources().getStringArray(R.array.weekDateStrings);
		paint = new Paint();
		setOnTouchListener(this);
	}


	/**
	 * Draws a small cross at each interior grid corner rather than full lines. Each arm reaches
	 * columnWidth/15 either side, so with columnWidth 120 a cross is 16 pixels across. The
	 * dayCount - 1 and hourCount - 1 bounds skip corners on the outer edge.
	 */
	private void drawGrid(Canvas canvas) {
		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));

		for (int i = 0; i < dayCount - 1; i++) {
			for (int j = 0; j < hourCount - 1; j++) {

				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(
						offsetX + margin + columnWidth * (i + 1)
								- columnWidth / 15,
						offsetY + margin + rowHeight * (j + 1) - 1,
						offsetX + margin + columnWidth * (i + 1)
								+ columnWidth / 15,
						offsetY + margin + rowHeight * (j + 1), paint);
				canvas.drawRect(
						offsetX + margin + columnWidth * (i + 1) - 1,
						offsetY + margin + rowHeight * (j + 1) - columnWidth
								/ 15,
						offsetX + margin + columnWidth * (i + 1),
						offsetY + margin + rowHeight * (j + 1) + columnWidth
								/ 15, paint);
			}
		}
	}

	private void drawCourses(Canvas canvas) {
		if (courses == null || courses.size() <= 0)
			return;

		paint.setTextSize(textSize);
		try
		{
			for (int i = 0; i < courses.size(); i++) {
				CourseInfo course = courses.get(i);
	
				// A course covers column getDayOfWeek (1 is the first column) and rows
				// startSection through startSection + sectionCount - 1, inset 2 pixels. With
				// margin 80, columnWidth 120, rowHeight 180 and no offset, day 3 with start 2 and
				// count 2 gives x 322 to 438 and y 262 to 618.
				int x1 = offsetX + margin + columnWidth * (course.getDayOfWeek() - 1) + 2;
				int x2 = offsetX + margin + columnWidth * (course.getDayOfWeek()) - 2;
				int y1 = offsetY + margin + rowHeight * (course.getStartSection() - 1) + 2;
				int y2 = offsetY + margin + rowHeight
						* (course.getStartSection() + course.getSectionCount() - 1) - 2;
	
				// These bounds include the current scroll offset, which is why onTouch can compare
				// raw touch coordinates against them.
				course.setBounds(x1, y1, x2, y2);
	
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The colour cycles by the course's position in the list, not by its day or name.
				paint.setColor(courseColors[i % courseColors.length]);
				canvas.drawRect(x1, y1, x2 - 2, y2 - 2, paint);
				paint.setColor(Color.WHITE);
	
				// 如果课名称过长，需换行
				String courseNameTitle = course.getCourseName() + "@" + course.getLocation();
	
				Rect r = new Rect();
				paint.getTextBounds(courseNameTitle, 0, courseNameTitle.length(), r);
	
				int textHeight = r.bottom - r.top;
				int textWidth = r.right - r.left;
				// Wraps by character count, not by measured width. A title 250 pixels wide in a
				// 120-pixel column gives 250 / 107 + 1 = 3 lines, and a 12-character title then
				// gets 4 characters per line.
				int lineCount = textWidth / (columnWidth - 13) + 1;
				int eachCountOfEachLine = courseNameTitle.length() / lineCount; //计算每行字符数字
	
				boolean trimed = false;
				// Every line except the last is drawn here. As soon as the block is too short for
				// the next line, drawing stops and the text is marked trimmed.
				for (int z = 0; z < lineCount - 1; z++) {
					
					if (y2 - y1 < textHeight * (z + 2))
					{
						trimed = true;
						break;
					}
					canvas.drawText(courseNameTitle, z * eachCountOfEachLine,
							(z + 1) * eachCountOfEachLine, x1 + 8, y1 + 8
									+ textHeight * (z + 1), paint);
				}
	
				// 如果所有文本未打印完，继续打印剩余部分
				if (!trimed) {
					// The remainder after the earlier lines is compared with a full line. In the
					// 12-character example 12 - 8 = 4 equals 4, so characters 8 to 11 go on the
					// last line and the draw from 12 onward is empty. A shorter remainder is drawn
					// whole in the else branch, and each draw happens only if the block is tall
					// enough.
					if (courseNameTitle.length() - (lineCount - 1) * eachCountOfEachLine >= eachCountOfEachLine) {
						if(y2 - y1 >= textHeight * (lineCount + 1))
							{
							canvas.drawText(
									courseNameTitle,
									(lineCount - 1) * eachCountOfEachLine,
									lineCount * eachCountOfEachLine,
									x1 + 8,
									y1 + 8 + textHeight * (lineCount),
									paint);
							}
						if(y2 - y1 >= textHeight * (lineCount + 2))
						canvas.drawText(courseNameTitle, lineCount
								* eachCountOfEachLine, courseNameTitle.length(),
								x1 + 8, y1 + 8 + textHeight * (lineCount + 1),
								paint);
					} else {
						// 多打印一行
						if(y2 - y1 >= textHeight * (lineCount + 2))
						{
						canvas.drawText(courseNameTitle, (lineCount - 1)
								* eachCountOfEachLine, courseNameTitle.length(),
								x1 + 8, y1 + 8 + textHeight * (lineCount),
								paint);
						}
					}
				}
	
				// The outline is drawn after the text, using the translucent border colour.
				paint.setColor(colorBorder);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(x1, y1, x2 - 2, y2 - 2, paint);
			}
		}catch(Exception ex)
		{
			
		}
	}

	private void drawHours(Canvas canvas) {
		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));

		paint.setStyle(Paint.Style.FILL);
		// The band behind the section numbers is tinted at alpha 40. The setColor call below sets
		// the colour again, including its alpha, for the separator lines and the numbers.
		paint.setAlpha(40);
		paint.setTextSize(textSize);
		canvas.drawRect(0, offsetY + margin, margin, margin + offsetY
				+ rowHeight * hourCount, paint);

		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(0, offsetY + margin + rowHeight - 1, margin, offsetY
				+ rowHeight + margin, paint);

		Rect r = new Rect();
		paint.getTextBounds("1", 0, 1, r);
		int textHeight = r.bottom - r.top;
		int textSingleWidth = r.right - r.left;

		paint.getTextBounds("10", 0, 2, r);
		int textDoubleWidth = r.right - r.left;

		canvas.drawText("1", margin / 2 - textSingleWidth, offsetY + margin
				+ rowHeight / 2 + textHeight / 2, paint);
		for (int i = 2; i < hourCount + 1; i++) {
			canvas.drawRect(0, offsetY + margin + rowHeight * i - 1, margin,
					offsetY + rowHeight * i + margin, paint);
			// This width is used for centring. For sections below 10, i / 10 is 0 and the width is
			// twice a single digit; for 10 it becomes one single-digit width plus one double-digit
			// width.
			int textCurrentWidth = textSingleWidth * 2
					+ (textDoubleWidth - textSingleWidth) * (i / 10);
			canvas.drawText(i + "", margin / 2 - textCurrentWidth / 2, offsetY
					+ margin + rowHeight * (i - 1) + rowHeight / 2 + textHeight
					/ 2, paint);
		}
	}

	private void drawHeader(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));
		for (int i = 0; i < dayCount; i++) {
			// 当前选中的星期背景色
			if(ClassInfoActivity.selectedWeek == (i + 1))
			{
				paint.setAlpha(130);
				canvas.drawRect(offsetX + margin + columnWidth * (i), 0, margin
						+ offsetX + columnWidth * (i + 1), margin, paint);
			}else
			{
				paint.setAlpha(40);
				canvas.drawRect(offsetX + margin + columnWidth * (i), 0, margin
						+ offsetX + columnWidth * (i + 1), margin, paint);
			}

		}

		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(textSize);
		canvas.drawRect(offsetX + margin + columnWidth - 1, 0, offsetX
				+ columnWidth + margin, margin, paint);

		Rect rTitles = new Rect();
		paint.getTextBounds(dayTitles[0], 0, dayTitles[0].length(), rTitles);
		int textHeightTitles = rTitles.bottom - rTitles.top;
		// Every title is centred using the width of the first one, so titles of other lengths are
		// placed as if they had that width.
		int textCurrentWidthTitles = rTitles.right - rTitles.left;
		canvas.drawText(dayTitles[0],
				offsetX + margin + columnWidth / 2 - textCurrentWidthTitles / 2,
				margin / 2 + textHeightTitles / 2, paint);
		for (int i = 2; i < dayCount + 1; i++) {
			canvas.drawRect(offsetX + margin + columnWidth * (i) - 1, 0, offsetX
					+ columnWidth * (i) + margin, margin, paint);

			canvas.drawText(
					dayTitles[i - 1],
					offsetX + margin + columnWidth * (i - 1) + columnWidth / 2
							- textCurrentWidthTitles / 2, margin / 2
							+ textHeightTitles / 2, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));
		canvas.drawRect(margin - 1, 0, margin, margin, paint);
		canvas.drawRect(0, margin - 1, margin, margin, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(40);
		canvas.drawRect(0, 0, margin, margin, paint);

		Rect rDate = new Rect();
		// The corner date text from ClassInfoActivity.pendingDate is centred as if it were as wide
		// as the sample "12月".
		paint.getTextBounds("12月", 0, "12月".length(), rDate);
		int textCurrentWidthDate = rDate.right - rDate.left;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.Dodger_Blue));
		canvas.drawText(ClassInfoActivity.pendingDate, offsetX + margin / 2 - textCurrentWidthDate
				/ 2, margin / 2 + textHeightTitles / 2, paint);
	}

	public void setListener(OnCourseClickListener listener) {
		this.listener = listener;
	}

	public void setCourses(List<CourseInfo> courses) {
		this.courses = courses;
		try {
			// When the matching ClassInfoActivity.weekLabels entry has at least 9 characters, the
			// title is that entry from index 8 onward plus the default weekday name; a shorter
			// label gives just the weekday name. Any exception, such as a null or too short
			// weekLabels array, falls back to the plain weekday names.
			dayTitles = new String[7];
			for (int i = 0; i < 7; i++) {
				if(ClassInfoActivity.weekLabels[i].length()>=9)	
					{
						dayTitles[i] = ClassInfoActivity.weekLabels[i].substring(8) + defaultWeekNames[i];
					}else
					{
						dayTitles[i] = defaultWeekNames[i];
					}
			}
		}catch (Exception ex)
		{
			dayTitles = new String[]{"周一","周二","周三","周四","周五","周六","周日"};
		}
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cast means the view must be created with an Activity context. The display width, not
		// the view width, picks the size bucket below.
		WindowManager wm = ((Activity) context).getWindowManager();
		int mScreenWidth = wm.getDefaultDisplay().getWidth();
		// For example, a 1080-pixel display with a 1080 by 1700 view gives margin 100, rowHeight
		// (1700 - 100) / 8 = 200 and columnWidth (1080 - 100) / 7 = 140. Only eight rows fit, so
		// the ten sections need vertical scrolling.
		if (mScreenWidth >= 1080) {
			textSize = 37;//文字大小
			margin = 100;//" 课表页面边距"
			rowHeight = (getHeight() - margin) / 8;//" 8行"
		}if (mScreenWidth < 1080 && mScreenWidth >= 840) {
			textSize = 30;
			margin = 80;
			rowHeight = (getHeight() - margin) / 8;
		}
		if (mScreenWidth < 840 && mScreenWidth >= 640) {
			textSize = 25;
			margin = 60;
			rowHeight = (getHeight() - margin) / 7;
		}
		if (mScreenWidth < 640 && mScreenWidth >= 480) {
			textSize = 18;
			margin = 60;
			rowHeight = (getHeight() - margin) / 6;
		}
		if (mScreenWidth < 480) {
			textSize = 10;
			margin = 30;
			rowHeight = (getHeight() - margin) / 6;
	
		}
		columnWidth = (getWidth() - margin) / 7;
		//绘制界面数据
		drawGrid(canvas);
		drawCourses(canvas);
		drawHours(canvas);
		drawHeader(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			dragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			int differX = (int) (event.getX() - touchDownX);
			int differY = (int) (event.getY() - touchDownY);

			// Small moves before a drag has begun are returned unconsumed, so they can still end
			// as a tap.
			if (dragged == false && Math.abs(differX) < 5
					&& Math.abs(differY) < 5) {
				dragged = false;
				return false;
			}
			else {
				dragged = true;
               //仅在课表仍覆盖整个视图时移动
				if (offsetX + differX < 0
						&& ((offsetX + differX + columnWidth * dayCount
								+ margin) >= this.getWidth()))
					offsetX += differX;

				if (offsetY + differY < 0
						&& ((offsetY + differY + rowHeight * hourCount + margin) >= this
								.getHeight()))
					offsetY += differY;

				// Resetting the reference point makes each move event apply only the distance
				// since the previous one.
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (dragged == false) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (courses != null) {
					for (int i = 0; i < courses.size(); i++) {
						CourseInfo course = courses.get(i);
						// The first course whose stored bounds strictly contain the point gets the
						// click; with no listener set, the tap is ignored.
						if (x > course.getLeft() && x < course.getRight()
								&& y > course.getTop() && y < course.getBottom()) {
							if (listener != null)
								listener.onCourseClick(course);
							break;
						}
					}

				}
			}
		}
		return true;
	}
}
