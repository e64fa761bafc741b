/*
 * A grid adapter that shows one avatar image per entry in a response's data list, loading each
 * entry's JPG URL into the item's progress image view. setResponse replaces the whole response and
 * triggers a refresh.
 */
package com.briribex.pdfreader.screen.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.ImageLoader;
import com.briribex.pdfreader.widget.progressimageview.ProgressImageView;

import java.util.List;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;

public class AvatarAdapter extends BaseAdapter {

    /**
     * Starts as an empty response so getCount can be called before any data arrives; getCount
     * reports 0 while the data is null.
     */
    private BaseResponse<List<RequestUserImageResponse>> response = new BaseResponse<>();
    private Context context;

    @Override
    public Object getItem(int position) {
        return getAvatar(position);
    }

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    public void setResponse(BaseResponse<List<RequestUserImageResponse>> response) {
        this.response = response;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (response.getData() == null) ? 0 : response.getData().size();
    }

    /**
     * Indexes the data list directly, so positions must be below getCount.
     */
    public RequestUserImageResponse getAvatar(int position) {
        return response.getData().get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row keeps its views and
        // just gets a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_avatars, parent, false);
        }
        ProgressImageView view = (ProgressImageView) convertView.findViewById(R.id.griditem_avatars_default);
        ImageLoader.loadImage(context, response.getData().get(position).getAttributes().getAvatar_urls().getJpg(), view);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
