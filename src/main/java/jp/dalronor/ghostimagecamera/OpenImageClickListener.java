package jp.dalronor.ghostimagecamera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped image in an external viewer and records it as the current item.
 */
final class OpenImageClickListener implements AdapterView.OnItemClickListener {
    final ImageViewActivity activity;
	OpenImageClickListener(ImageViewActivity activity) {
		this.activity = activity;
	}
	// 画像一覧で画像をクリックした時
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		this.activity.currentItem = (ImageEntry) parent.getItemAtPosition(position);
		Uri.Builder builder = new Uri.Builder();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(builder.scheme("file").encodedAuthority("")
				.path(this.activity.currentItem.path).build(), "image/*");
		this.activity.startActivity(i);
	}
}
