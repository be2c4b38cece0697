/*
 * Talks to the resource server. request posts JSON synchronously and returns the body. getDataList
 * builds on request to fetch a type's categories and then each category's items as ActionItem
 * lists. download streams a zip to disk on OkHttp's threads and reports progress. unZipFile
 * unpacks a zip through a staging folder. Every request goes through toServer, so any URL keeps
 * its path and query but gets the scheme, host and port of server(). One OkHttpClient and one Gson
 * serve all calls.
 */
package com.quaveren.edit.utils;

import com.google.gson.Gson;
import com.quaveren.edit.Myapplication;
import com.quaveren.edit.R;
import com.quaveren.edit.data.ActionItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 资源服务器的网络请求：分类和素材列表、素材zip的下载与解压。
 * 服务器地址来自 res/values/config.xml 的 server_url，Java 系统属性 quaveren.server 可覆盖它；
 * 任何 url 的协议、主机和端口都换成这个地址，只保留路径。
 */
public class OkHttpPool {
    /**
     * Public so other classes parse with the same instance; a Gson instance can be used from
     * several threads at once.
     */
    public static final Gson GSON_INSTANCE = new Gson();
    /**
     * One client for every request, so all calls share its connection pool and dispatcher;
     * download's callbacks run on the dispatcher's threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Read on every call, so a change to the property applies from the next request on.
     */
    private static String server() {
        String server = System.getProperty("quaveren.server");
        return server != null ? server : Myapplication.getInstance().getString(R.string.server_url);
    }

    /**
     * HttpUrl.get throws IllegalArgumentException when the server string or url is not an http or
     * https URL; only scheme, host and port are swapped, so a path such as /source/sources/list is
     * kept as is.
     */
    private static HttpUrl toServer(String url) {
        HttpUrl base = HttpUrl.get(server());
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /**
     * 同步POST一段json，返回响应正文
     */
    public static String request(String url, String json) throws IOException {
        // execute blocks the calling thread until the whole exchange is done.
        Request request = new Request.Builder().url(toServer(url)).post(RequestBody.create(JSON, json)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            // The body is read in full here, before try-with-resources closes the response.
            return response.body().string();
        }
    }

    /**
     * 取一类素材的全部分类：分类名追加到titleList，返回 分类名 -> 素材列表
     *
     * @param addNone 每个列表前加一个"无"
     */
    public static HashMap<String, List<ActionItem>> getDataList(int type, ArrayList<String> titleList, boolean addNone, boolean b4) throws IOException {
        // The url already starts with server(), and request's toServer rewrites it once more; the
        // body is built by concatenation, so type 3 gives {"type":3}.
        CategoryModel categories = GSON_INSTANCE.fromJson(request(server() + "/source/category/list", "{\"type\":" + type + "}"), CategoryModel.class);
        // An empty category list fails just like a non-zero errno.
        if (categories.errno != 0 || categories.data.list.length == 0) {
            throw new IOException("Unexpected code " + categories.errno);
        }
        HashMap<String, List<ActionItem>> map = new HashMap<>();
        // One more request per category, made in series; an error on any one of them discards the
        // whole result.
        for (ListData category : categories.data.list) {
            CategoryModel sources = GSON_INSTANCE.fromJson(request(server() + "/source/sources/list", "{\"type\":" + type + ", \"category_id\":" + category.id + "}"), CategoryModel.class);
            if (sources.errno != 0) {
                throw new IOException("Unexpected code " + sources.errno);
            }
            List<ActionItem> list = new ArrayList<>();
            if (addNone) {
                // With addNone, 无 takes position 0 with an empty cover and url, so server items
                // start at position 1.
                list.add(new ActionItem("无", "", ""));
            }
            for (ListData source : sources.data.list) {
                list.add(new ActionItem(source.name, source.cover_image, source.url));
            }
            // titleList keeps server order, which the HashMap does not; if two categories share a
            // name, titleList gets it twice and the map keeps the later list.
            titleList.add(category.name);
            map.put(category.name, list);
        }
        return map;
    }

    /**
     * zip解压后的文件夹名：url最后一段去掉.zip
     */
    public static String getZipName(String url) {
        // A url ending in /res/abc.zip gives abc; replace removes every .zip, so abc.zip.zip also
        // gives abc, and a url without a slash is taken whole.
        return url.substring(url.lastIndexOf('/') + 1).replace(".zip", "");
    }

    /**
     * 异步下载到 dir/<zipName>.zip，回调在下载线程
     */
    public static void download(String url, String dir, DownloadListener listener) {
        CLIENT.newCall(new Request.Builder().url(toServer(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The file name depends only on url, so two downloads of one url into the same dir
                // write the same file.
                File zip = new File(dir, getZipName(url) + ".zip");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    new File(dir).mkdirs();
                    // contentLength is -1 when the server sends no length; progress is then never
                    // reported.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zip)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Percent from 0 to 100: 50000 of 200000 bytes gives 25; done *
                                // 100 is computed in long before the division.
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (IOException e) {
                    listener.onFail(e);
                    return;
                }
                // Reached only after both streams are closed, so the zip is complete on disk when
                // onSuccess runs.
                listener.onSuccess(zip);
            }
        });
    }

    /**
     * 把zip解压到dir（zip里的顶层文件夹即 getZipName(url)）。先解压到dir里的临时文件夹，写完才移到dir下，
     * 所以调用方看到的文件夹总是完整的；解压失败时dir里不多出任何文件。
     *
     * @param delete 解压后删除zip
     * @return 解压成功
     */
    public static boolean unZipFile(File zip, String dir, boolean delete) {
        byte[] buffer = new byte[8192];
        // Staging folder inside dir; clearing it first removes what an earlier run that stopped
        // midway left behind.
        File temp = new File(dir, zip.getName() + ".part");
        deleteAll(temp);
        boolean done = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Canonical paths resolve .., so an entry named ../x ends up outside root, fails the
            // check below and aborts the whole unpack.
            String root = temp.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(temp, entry.getName());
                String path = file.getCanonicalPath();
                // The separator is appended so that a sibling folder such as root2 does not count
                // as inside root.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file without an entry for its folder, so parent folders are
                // made here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one file.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Set only after every entry was written; any IOException leaves it false, so no
            // renames happen.
            done = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] files = temp.listFiles();
        for (int i = 0; done && files != null && i < files.length; i++) {
            // Moves each top-level item of the staging folder into dir; the loop stops at the
            // first failed rename and the method returns false.
            done = files[i].renameTo(new File(dir, files[i].getName()));
        }
        deleteAll(temp);
        if (delete) {
            // With delete set, the zip is removed whether unpacking worked or not.
            zip.delete();
        }
        return done;
    }

    /**
     * Goes depth first because File.delete removes only empty folders; listFiles returns null for
     * a plain file or a missing path, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        file.delete();
    }

    /**
     * download calls onProgress zero or more times, then onSuccess or onFail, all on OkHttp's
     * threads.
     */
    public interface DownloadListener {
        void onSuccess(File zip);

        void onProgress(int progress);

        void onFail(Exception e);
    }

    /**
     * Shape of each server reply read here: errno 0 means success and data.list holds the records,
     * for category lists and item lists alike.
     */
    public static class CategoryModel {
        public int errno;
        public Data data;
    }

    public static class Data {
        public ListData[] list;
    }

    /**
     * One record from either list: categories supply id and name, items supply name, url and
     * cover_image.
     */
    public static class ListData implements Serializable {
        public String id;
        public String name;
        public String url;
        public String cover_image;
        public String demo_video;
    }
}
