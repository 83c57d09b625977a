package ua.calvatix.livechannels.utils;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class StorageUtils {

    public static class StorageVolume {
        public String path;
    }

    /**
     * Emits the root of each mounted, readable storage volume once: primary shared storage (e.g.
     * /storage/emulated/0) and removable SD/USB volumes (e.g. /storage/1234-ABCD). The roots are
     * cut from the app's per-volume files dirs at "/Android/"; unmounted volumes give null there,
     * and roots that cannot be read are left out.
     */
    public static Observable<StorageVolume> getStorageVolumes(Context context) {
        Set<String> roots = new LinkedHashSet<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            int index = dir.getPath().indexOf("/Android/");
            File root = index > 0 ? new File(dir.getPath().substring(0, index)) : dir;
            if (root.canRead()) roots.add(root.getPath());
        }
        return Observable.fromIterable(roots).map(new Function<String, StorageVolume>() {
            @Override
            public StorageVolume apply(String path) {
                StorageVolume volume = new StorageVolume();
                volume.path = path;
                return volume;
            }
        });
    }
}
