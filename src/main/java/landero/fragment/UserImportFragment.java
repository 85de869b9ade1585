/*
 * Lets the user pick a source image, either by taking a photo once the CAMERA permission is
 * granted or from any app that answers an image content request. The camera writes straight into a
 * fixed temp.jpg under the app root, shared through a FileProvider, so the result handler passes
 * that file's path. The album result passes the returned content URI as a string. Each route then
 * starts ImagePreHandleActicity with a type constant saying which source was used.
 */
package landero.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import landero.R;
import landero.activity.ImagePreHandleActicity;
import landero.manager.SoundManager;
import landero.util.Util;

public class UserImportFragment extends Fragment {
    /**
     * Request codes 1 and 2 tell the two results apart in onActivityResult; the TYPE values 3 and
     * 4 are separate constants sent to the next screen as the "type" extra.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    private static final int GET_PHOTO_FROM_ALBUM = 2;
    public static final int TYPE_FROM_CAMERA = 3;
    public static final int TYPE_FROM_ALBUM = 4;
    private View mRootView;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_user_import, container, false);
        context = getContext();
        View fromCameraBtn = mRootView.findViewById(R.id.btn_from_camera);
        View fromAlbumBtn = mRootView.findViewById(R.id.btn_from_albums);
        fromCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a granted permission leads to the camera; a denial does nothing and shows
                // the user no message.
                PermissionUtil.requestPermission(Manifest.permission.CAMERA, new PermissionListener() {
                    @Override
                    public void onPermissionGranted(String permission) {
                        fromCamera();
                    }

                    @Override
                    public void onPermissionDenied(String permission) {

                    }

                    @Override
                    public void onRequestComplete(List<String> granted, List<String> denied) {

                    }
                });
            }
        });
        fromAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fromAlbum();
            }
        });
        return mRootView;
    }

    /**
     * Uses the same file name every time, so each capture overwrites the last and a later call
     * returns the same path. The root string is joined to the name with no separator added.
     * createNewFile leaves an existing file alone, and an IOException is only printed, so the File
     * is returned either way.
     */
    private File getTempImage() {
        String path = Util.getAppRoot(context) + "temp.jpg";
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void fromCamera() {
        // 启动相机程序
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The authority has to match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(context, context.
                getPackageName() + ".fileprovider", getTempImage());
        // With EXTRA_OUTPUT the camera saves the full image to this URI, so the result intent is
        // not read for the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, ImagePreHandleActicity.class);
                    // getTempImage returns the same fixed path the camera wrote to, so the
                    // captured photo is found without any stored state.
                    intent.putExtra("path", getTempImage().getPath());
                    intent.putExtra("type", TYPE_FROM_CAMERA);
                    startActivity(intent);
                }
                break;
            case GET_PHOTO_FROM_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A successful result can still carry no URI; the toast reports it and nothing
                    // is opened.
                    if (uri == null) {
                        Toast.makeText(context, "No picture was taken.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(context, ImagePreHandleActicity.class);
                    intent.putExtra("uri", uri.toString());
                    intent.putExtra("type", TYPE_FROM_ALBUM);
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_SCROLL);
        }
    }
}
