// Stand-in for the Facebook SDK: the like button, a plain View keeping its style, position and
// object.
package com.facebook.share.widget;

import android.content.Context;
import android.view.View;

public class LikeView extends View {
	public enum Style {
		BOX_COUNT
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public enum ObjectType {
		PAGE
	}

	private Style likeViewStyle;
	private AuxiliaryViewPosition auxiliaryViewPosition;
	private String objectId;
	private ObjectType objectType;

	public LikeView(Context _context) {
		super(_context);
	}

	/**
	 * Only stored: this View draws nothing, unlike the SDK's like button.
	 */
	public void setLikeViewStyle(Style _style) {
		likeViewStyle = _style;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition _position) {
		auxiliaryViewPosition = _position;
	}

	public void setObjectIdAndType(String _objectId, ObjectType _objectType) {
		objectId = _objectId;
		objectType = _objectType;
	}
}
