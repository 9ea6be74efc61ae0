/*
 * Click handler for the image-size dialog. It closes the dialog first, then maps the clicked item
 * to a MessageCompose.ImageSize and asks the composer to apply it.
 */
package com.alibaba.cloudmail.activity;

import android.view.View;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.view.ImageSizeDialog;

final class MessageCompose$15 implements View.OnClickListener {
	final MessageCompose compose;
	final ImageSizeDialog dialog;

	MessageCompose$15(final MessageCompose compose, final ImageSizeDialog dialog) {
		this.compose = compose;
		this.dialog = dialog;
	}

	/** Invoked when a view is clicked.
	 */
	@Override
	public final void onClick(final View clicked) {
		this.dialog.dismiss();
		// Ids other than the four size items only close the dialog and leave imageSize unchanged.
		switch (clicked.getId()) {
			case R.id.small_item: {
				this.compose.imageSize = MessageCompose.ImageSize.SMALL;
				MessageCompose.onImageSizeChanged(this.compose);
				break;
			}

			case R.id.medium_item: {
				this.compose.imageSize = MessageCompose.ImageSize.MEDIUM;
				MessageCompose.onImageSizeChanged(this.compose);
				break;
			}

			case R.id.big_item: {
				this.compose.imageSize = MessageCompose.ImageSize.BIG;
				MessageCompose.onImageSizeChanged(this.compose);
				break;
			}

			case R.id.orign_item: {
				this.compose.imageSize = MessageCompose.ImageSize.ORIGINAL;
				MessageCompose.onImageSizeChanged(this.compose);
				break;
			}

			default:
			break;
		}
	}
}
