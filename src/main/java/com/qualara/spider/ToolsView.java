/*
 * Toolbar that inflates its icons from the tools_view layout into itself and forwards taps on them
 * to one ToolsListener. Undo and redo have their own callbacks; the brush, grid and options icons
 * call onToolSelected with tags 0, 1 and 3. setListener must be called before any tap reaches
 * onClick, which calls the listener directly.
 */
package com.qualara.spider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 存放所有编辑按钮，点击事件通过监听器分发
 */
public class ToolsView extends ConstraintLayout implements View.OnClickListener {
	ImageView undoButton;//撤销
	ImageView redoButton;//重做
	ImageView brushIcon;
	ImageView gridIcon;
	ImageView optionsIcon;//设置
	ToolsListener listener;
	
	public ToolsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	//初始化控件
	private void initViews() {
		// Inflating with this view as root attaches the layout's children to the toolbar, so the
		// lookups below find them.
		View view = ViewGroup.inflate(getContext(), R.layout.tools_view, this);

		// 初始化控件
		undoButton = (ImageView) view.findViewById(R.id.tools_view_icon_undo);
		redoButton = (ImageView) view.findViewById(R.id.tools_view_icon_redo);

		brushIcon = (ImageView) view.findViewById(R.id.tools_view_icon_brush);
		
		gridIcon = (ImageView) view.findViewById(R.id.tools_view_icon_grid);

		optionsIcon = (ImageView) view.findViewById(R.id.tools_view_icon_options);
		
		// 注册监听事件
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);

		gridIcon.setOnClickListener(this);
		brushIcon.setOnClickListener(this);

		gridIcon.setOnClickListener(this);
		optionsIcon.setOnClickListener(this);
	}

	//设置监听器
	public void setListener(ToolsListener toolsListener) {
		this.listener = toolsListener;
	}
	/**
	 * 重写的点击监听器
	 */
	@Override
	public void onClick(View view) {
		// Ids not listed here trigger no callback.
		switch (view.getId()) {
			case R.id.tools_view_icon_undo:
				listener.onUndo();
				break;

			case R.id.tools_view_icon_redo:
				listener.onRedo();
				break;

			case R.id.tools_view_icon_brush:
				listener.onToolSelected(0);
				break;

			case R.id.tools_view_icon_grid:
				listener.onToolSelected(1);
				break;


			case R.id.tools_view_icon_options:
				listener.onToolSelected(3);
				break;

		}
	}
	/**
	 * 工具栏图标的点击回调
	 */
	public interface ToolsListener {
		void onUndo();
		void onRedo();
		/**
		 * Tag is 0 for brush, 1 for grid and 3 for options, as onClick sends them.
		 */
		void onToolSelected(int tag);
	}
}
