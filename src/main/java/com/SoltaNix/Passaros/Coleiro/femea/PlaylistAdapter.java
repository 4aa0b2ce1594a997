/*
 * Turns a Playlist into list rows: getCount and getItem read it directly, so a null playlist shows
 * an empty list, and setPlaylist swaps it and asks the list to redraw. getView reuses a recycled
 * row when one is given, then fills the title, description and current-track mark from the track
 * at that position.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter over a Playlist: one row per track, with its title, description and a mark on
 * the current track. Each screen passes its own row layout.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when the playlist is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
		// Unlike getCount, this does not check for a null playlist; it relies on the list asking
		// for rows only while getCount is above zero.
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.row_title)).setText(
				title.length() > 0 ? title : context.getString(R.string.track_has_no_title));
		TextView description = (TextView) row.findViewById(R.id.row_description);
		description.setText(item.getDescription());
		// GONE takes an empty description out of the layout, so the row closes up around the
		// title.
		description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the mark's space, so current and other rows line up.
		row.findViewById(R.id.row_current).setVisibility(
				playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
