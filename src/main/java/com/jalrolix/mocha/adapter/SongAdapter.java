/*
 * Lists SongModel items in item_upload_song rows and publishes taps on an RxJava PublishSubject
 * instead of a listener interface. The subject is created with the adapter and lives as long as
 * the adapter does. Because a PublishSubject does not replay, subscribers get only taps made after
 * they subscribe. setSongs replaces the list and refreshes the whole view.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.SongModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

import io.reactivex.subjects.PublishSubject;

/** The songs on the device to upload: name and singer; a tapped song is emitted by the subject. */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {
    private final Context context;
    /**
     * Here the subject is only ever given onNext and is never completed or errored, so subscribers
     * stay attached until they dispose.
     */
    private final PublishSubject<SongModel> itemClickSubject = PublishSubject.create();
    /**
     * Never null; setSongs turns null into an empty list.
     */
    private ArrayList<SongModel> songs = new ArrayList<>();

    public SongAdapter(Context context) {
        this.context = context;
    }

    public void setSongs(ArrayList<SongModel> songs) {
        this.songs = songs == null ? new ArrayList<>() : songs;
        notifyDataSetChanged();
    }

    /** Emits each song the user taps. */
    public PublishSubject<SongModel> getItemClickSubject() {
        return itemClickSubject;
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_upload_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, int position) {
        final SongModel song = songs.get(position);
        holder.nameView.setText(song.getName());
        holder.singerView.setText(song.getSinger());
        // Hidden with GONE when the singer is null or empty, and shown again on a later bind,
        // since rows are reused.
        holder.singerView.setVisibility(TextUtils.isEmpty(song.getSinger()) ? View.GONE : View.VISIBLE);
        // onNext runs on the thread that handles the click, the main thread, and subscribers
        // receive it there unless they switch schedulers.
        holder.itemView.setOnClickListener(v -> itemClickSubject.onNext(song));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView singerView;

        SongHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_song_name);
            singerView = itemView.findViewById(R.id.tv_song_singer);
        }
    }
}
