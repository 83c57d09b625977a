/*
 * Reorders a channel list by a sort mode stored as an int in the "tvchannels" preferences and
 * renumbers the channels to match. saveChannelsSortOrder writes the mode and getChannelsSortOrder
 * reads it, defaulting to 0. sortChannels reads the mode on every call, so a newly saved mode
 * applies from the next sort.
 */
package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ua.calvatix.livechannels.model.ChannelData;

public class ChannelSortUtils {
    public static int getChannelsSortOrder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("channels_sort_order", 0);
    }

    public static List<ChannelData> sortChannels(Context context, List<ChannelData> channels) {
        // Mode 0, or a list of zero or one channel, returns the same list object untouched, with
        // its order numbers unchanged.
        int sort = getChannelsSortOrder(context);
        if (channels.size() > 1 && sort != 0) {
            Map<String, ArrayList<ChannelData>> groupedChannels = new Hashtable<>();

            List<String> groups = new ArrayList<>();

            // Modes 2 and 3 bucket channels by main group title; any other mode puts every channel
            // into one "" bucket, and a null group title also lands in "".
            boolean useMainGroup = sort == 2 || sort == 3;

            for (ChannelData channel : channels) {
                String key = useMainGroup ? channel.getMainGroupTitle() : "";
                if (key == null) {
                    key = "";
                }
                // groups records keys in first-appearance order, which is the output order for
                // mode 2; the Hashtable only holds the buckets.
                if (!groups.contains(key)) {
                    groups.add(key);
                    groupedChannels.put(key, new ArrayList<ChannelData>());
                }
                groupedChannels.get(key).add(channel);
            }

            if (sort == 3) {
                Collections.sort(groups, String.CASE_INSENSITIVE_ORDER);
            }

            // A new list is returned, so the caller's list keeps its order, but the same
            // ChannelData objects are shared and their order numbers are changed.
            channels = new ArrayList<>();

            int orderNumber = 1;
            for (String groupName : groups) {
                ArrayList<ChannelData> group = groupedChannels.get(groupName);

                // Titles are sorted only in modes 1 and 3; a null title on the left side of the
                // compare throws.
                if (sort == 3 || sort == 1) {
                    Collections.sort(group, new Comparator<ChannelData>() {
                        @Override
                        public int compare(ChannelData o1, ChannelData o2) {
                            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        }
                    });
                }

                // Order numbers run from 1 across all groups, e.g. groups A [x, y] and B [z] give
                // x=1, y=2, z=3.
                for (ChannelData channel : group) {
                    channel.setOrderNumber(orderNumber);
                    channels.add(channel);
                    orderNumber++;
                }
            }
        }
        return channels;
    }

    public static void saveChannelsSortOrder(Context context, int sort) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("channels_sort_order", sort);
        editor.apply();
    }
}
