package com.eltatec.meishi.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eltatec.meishi.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览: 列出一个文件夹中的子文件夹和文件, 点击文件夹进入, 点击 ".." 返回上级,
 * 点击文件时把文件的完整路径交给 StringCallback.onSuccess; 文件夹无法读取时调用 onError.
 */
public class FileBrowserView extends ListView implements AdapterView.OnItemClickListener {
	private static final String PARENT = "..";
	private StringCallback callback;
	private File folder;
	private final List<String> names = new ArrayList<String>();

	public FileBrowserView(Context context) {
		this(context, null);
	}

	public FileBrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		showFolder(Environment.getExternalStorageDirectory());
	}

	public void setCallback(StringCallback callback) {
		this.callback = callback;
	}

	/** 列出文件夹的内容 */
	public void showFolder(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			if (callback != null) {
				callback.onError(dir.getAbsolutePath());
			}
			return;
		}
		folder = dir;
		Arrays.sort(files);
		names.clear();
		if (dir.getParentFile() != null) {
			names.add(PARENT);
		}
		for (File file : files) {
			names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		File file = PARENT.equals(name) ? folder.getParentFile() : new File(folder, name);
		if (file.isDirectory()) {
			showFolder(file);
		} else if (callback != null) {
			callback.onSuccess(file.getAbsolutePath());
		}
	}
}
