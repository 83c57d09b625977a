package ua.calvatix.livechannels.model;

import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.proxy.PropertyState;
import io.requery.proxy.m;
import io.requery.proxy.n;
import io.requery.proxy.v;

/**
 * Program-guide record. Reads, writes, equality, hashing and toString all go through $proxy rather
 * than the plain fields; the static block builds the attribute constants and $TYPE that $proxy is
 * created with.
 */
public class EPGRecordEntity implements EPGRecord {
    /**
     * The backing fields are touched only by the accessor objects registered in the static block,
     * never by the getters and setters directly.
     */
    private int channelId;

    private String title;

    private long start;

    private long end;

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both defer to $proxy, so the two stay consistent with each other
        // as long as neither is changed alone.
        return obj instanceof EPGRecordEntity && ((EPGRecordEntity) obj).$proxy.equals(this.$proxy);
    }

    @Override
    public int getChannelId() {
        return $proxy.a(EPGRecordEntity.CHANNEL_ID);
    }

    @Override
    public long getEnd() {
        return $proxy.a(EPGRecordEntity.END);
    }

    @Override
    public long getStart() {
        return $proxy.a(EPGRecordEntity.START);
    }

    @Override
    public String getTitle() {
        return $proxy.a(EPGRecordEntity.TITLE);
    }

    @Override
    public int hashCode() {
        return this.$proxy.hashCode();
    }

    public void setChannelId(int channelId) {
        $proxy.a(EPGRecordEntity.CHANNEL_ID, channelId);
    }

    public void setEnd(long end) {
        $proxy.a(EPGRecordEntity.END, end);
    }

    public void setStart(long start) {
        $proxy.a(EPGRecordEntity.START, start);
    }

    public void setTitle(String title) {
        $proxy.a(EPGRecordEntity.TITLE, title);
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * $TYPE is assigned in the static initialiser, which finishes before any instance exists, so
     * it is set whenever this field initialiser runs.
     */
    private final transient io.requery.proxy.h_2<EPGRecordEntity> $proxy = new io.requery.proxy.h_2(this, $TYPE);

    /** The attribute reference for the {@link EPGRecordEntity#getChannelId} property. */
    public static final io.requery.meta.n<EPGRecordEntity, Integer> CHANNEL_ID;

    /** The attribute reference for the {@link EPGRecordEntity#getTitle} property. */
    public static final q<EPGRecordEntity, String> TITLE;

    /** The attribute reference for the {@link EPGRecordEntity#getStart} property. */
    public static final io.requery.meta.n<EPGRecordEntity, Long> START;

    /** The attribute reference for the {@link EPGRecordEntity#getEnd} property. */
    public static final io.requery.meta.n<EPGRecordEntity, Long> END;

    /**
     * Per-property state slots, read and written only through the accessor objects passed to the
     * builders below.
     */
    private PropertyState $channelId_state;

    private PropertyState $title_state;

    private PropertyState $start_state;

    private PropertyState $end_state;

    /** The {@link r} for type {@link EPGRecordEntity} */
    public static final r<EPGRecordEntity> $TYPE;

    static {
        io.requery.meta.b channelIdBuilder = new io.requery.meta.b<>("c", int.class);
        channelIdBuilder.a(new m<EPGRecordEntity>() {
            public Integer get(EPGRecordEntity obj) {
                return obj.channelId;
            }

            public void a(EPGRecordEntity obj, int value) {
                obj.channelId = value;
            }

            // A null boxed value is ignored because an int field cannot hold null; channelId keeps
            // its previous value, 0 on a fresh instance.
            public void a(EPGRecordEntity obj, Integer value) {
                if (value != null) {
                    obj.channelId = value;
                }
            }

            public int g(EPGRecordEntity obj) {
                return obj.channelId;
            }

        });
        channelIdBuilder.b("getChannelId");
        channelIdBuilder.b(new v<EPGRecordEntity, PropertyState>() {
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$channelId_state;
            }

            public void a(EPGRecordEntity obj, PropertyState value) {
                obj.$channelId_state = value;
            }

        });
        channelIdBuilder.b(false);
        channelIdBuilder.f(false);
        channelIdBuilder.d(false);
        channelIdBuilder.e(true);
        channelIdBuilder.g(false);
        CHANNEL_ID = channelIdBuilder.f0();

        // Unlike the numeric attributes, the title accessor has no null check, so a null title is
        // stored as null.
        io.requery.meta.b titleBuilder = new io.requery.meta.b<>("t", String.class);
        titleBuilder.a(new v<EPGRecordEntity, String>() {
            public String get(EPGRecordEntity obj) {
                return obj.title;
            }

            public void a(EPGRecordEntity obj, String value) {
                obj.title = value;
            }

        });
        titleBuilder.b("getTitle");
        titleBuilder.b(new v<EPGRecordEntity, PropertyState>() {
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$title_state;
            }

            public void a(EPGRecordEntity obj, PropertyState value) {
                obj.$title_state = value;
            }

        });
        titleBuilder.b(false);
        titleBuilder.f(false);
        titleBuilder.d(false);
        titleBuilder.e(true);
        titleBuilder.g(false);
        TITLE = titleBuilder.g0();

        io.requery.meta.b startBuilder = new io.requery.meta.b<>("s", long.class);
        startBuilder.a(new n<EPGRecordEntity>() {
            public Long get(EPGRecordEntity obj) {
                return obj.start;
            }

            public void a(EPGRecordEntity obj, long value) {
                obj.start = value;
            }

            // As with channelId, a null Long leaves start unchanged.
            public void a(EPGRecordEntity obj, Long value) {
                if (value != null) {
                    obj.start = value;
                }
            }

            public long b(EPGRecordEntity obj) {
                return obj.start;
            }

        });
        startBuilder.b("getStart");
        startBuilder.b(new v<EPGRecordEntity, PropertyState>() {
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$start_state;
            }

            public void a(EPGRecordEntity obj, PropertyState value) {
                obj.$start_state = value;
            }

        });
        startBuilder.b(false);
        startBuilder.f(false);
        startBuilder.d(false);
        startBuilder.e(true);
        startBuilder.g(false);
        START = startBuilder.f0();

        io.requery.meta.b endBuilder = new io.requery.meta.b<>("e", long.class);
        endBuilder.a(new n<EPGRecordEntity>() {
            public Long get(EPGRecordEntity obj) {
                return obj.end;
            }

            public void a(EPGRecordEntity obj, long value) {
                obj.end = value;
            }

            // As with start, a null Long leaves end unchanged.
            public void a(EPGRecordEntity obj, Long value) {
                if (value != null) {
                    obj.end = value;
                }
            }

            public long b(EPGRecordEntity obj) {
                return obj.end;
            }

        });
        endBuilder.b("getEnd");
        endBuilder.b(new v<EPGRecordEntity, PropertyState>() {
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$end_state;
            }

            public void a(EPGRecordEntity obj, PropertyState value) {
                obj.$end_state = value;
            }

        });
        endBuilder.b(false);
        endBuilder.f(false);
        endBuilder.d(false);
        endBuilder.e(true);
        endBuilder.g(false);
        END = endBuilder.f0();

        s typeBuilder = new s<>(EPGRecordEntity.class, "epg");
        typeBuilder.a(EPGRecord.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);
        // Supplies fresh instances; each new instance creates its own $proxy through the field
        // initialiser.
        typeBuilder.a(new io.requery.util.k.c_2<EPGRecordEntity>() {
            public EPGRecordEntity get() {
                return new EPGRecordEntity();
            }

        });
        // Hands out an entity's private $proxy; this compiles only because the anonymous class is
        // nested inside EPGRecordEntity.
        typeBuilder.a(new io.requery.util.k.a<EPGRecordEntity, io.requery.proxy.h_2<EPGRecordEntity>>() {
            public io.requery.proxy.h_2<EPGRecordEntity> a(EPGRecordEntity obj) {
                return obj.$proxy;
            }

        });
        // All four attribute constants are assigned above, so none is null when added here, and
        // $TYPE is built after them.
        typeBuilder.a(CHANNEL_ID);
        typeBuilder.a(TITLE);
        typeBuilder.a(START);
        typeBuilder.a(END);
        $TYPE = typeBuilder.b();
    }
}
