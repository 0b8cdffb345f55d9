/*
 * Position and size of the chat view in pixels, read from JSON whose keys are the field names as
 * written, since there is no decamelize. Unknown keys are skipped rather than rejected.
 */
package jp.co.pelberix.szchat.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * チャット画面の表示位置と大きさ（ピクセル）. See FrameGen.
 */
@JsonModel(
    treatUnknownKeyAsError = false
)
public class Frame {
	private int left;
	private int top;
	private int width;
	private int height;

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
