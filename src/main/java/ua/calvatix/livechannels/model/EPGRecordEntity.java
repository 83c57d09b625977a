/*
 * Maps one programme-guide record (channel id, title, start and end values) to the "epg" table
 * through requery metadata. Every getter and setter goes through an EntityProxy. The proxy reaches
 * the private fields through the property objects that the static block registers for the columns
 * "c", "t", "s" and "e". The same static block builds $TYPE, the metadata that each instance's
 * proxy is created with. equals and hashCode also go through the proxy.
 */
package ua.calvatix.livechannels.model;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.PropertyState;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

public class EPGRecordEntity implements EPGRecord {
    /**
     * Raw column values. They are read and written only through the property objects in the static
     * block, never directly by the accessors.
     */
    private int channelId;

    private String title;

    private long start;

    private long end;

    @Override
    public boolean equals(Object obj) {
        // Only another EPGRecordEntity can be equal, and the comparison is made between the two
        // proxies.
        return obj instanceof EPGRecordEntity && ((EPGRecordEntity) obj).$proxy.equals(this.$proxy);
    }

    @Override
    public int getChannelId() {
        // Reads through the proxy, which reaches the field through the CHANNEL_ID property defined
        // in the static block.
        return $proxy.get(EPGRecordEntity.CHANNEL_ID);
    }

    @Override
    public long getEnd() {
        return $proxy.get(EPGRecordEntity.END);
    }

    @Override
    public long getStart() {
        return $proxy.get(EPGRecordEntity.START);
    }

    @Override
    public String getTitle() {
        return $proxy.get(EPGRecordEntity.TITLE);
    }

    @Override
    public int hashCode() {
        return this.$proxy.hashCode();
    }

    public void setChannelId(int channelId) {
        // Writes through the proxy rather than the field, so the proxy handles the change together
        // with the per-attribute state kept in $channelId_state.
        $proxy.set(EPGRecordEntity.CHANNEL_ID, channelId);
    }

    public void setEnd(long end) {
        $proxy.set(EPGRecordEntity.END, end);
    }

    public void setStart(long start) {
        $proxy.set(EPGRecordEntity.START, start);
    }

    public void setTitle(String title) {
        $proxy.set(EPGRecordEntity.TITLE, title);
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    /**
     * Each instance gets its own proxy bound to $TYPE. The static block must have finished
     * building $TYPE before any instance is created.
     */
    private final transient EntityProxy<EPGRecordEntity> $proxy = new EntityProxy<>(this, $TYPE);

    /** The attribute reference for the {@link EPGRecordEntity#getChannelId} property. */
    public static final NumericAttribute<EPGRecordEntity, Integer> CHANNEL_ID;

    /** The attribute reference for the {@link EPGRecordEntity#getTitle} property. */
    public static final StringAttribute<EPGRecordEntity, String> TITLE;

    /** The attribute reference for the {@link EPGRecordEntity#getStart} property. */
    public static final NumericAttribute<EPGRecordEntity, Long> START;

    /** The attribute reference for the {@link EPGRecordEntity#getEnd} property. */
    public static final NumericAttribute<EPGRecordEntity, Long> END;

    /**
     * Per-attribute PropertyState values. The proxy reads and writes them through the accessors
     * passed to setPropertyState in the static block.
     */
    private PropertyState $channelId_state;

    private PropertyState $title_state;

    private PropertyState $start_state;

    private PropertyState $end_state;

    /** The {@link Type} for type {@link EPGRecordEntity} */
    public static final Type<EPGRecordEntity> $TYPE;

    static {
        // Channel id column "c", stored as an int.
        AttributeBuilder channelIdBuilder = new AttributeBuilder<>("c", int.class);
        channelIdBuilder.setProperty(new IntProperty<EPGRecordEntity>() {
            @Override
            public Integer get(EPGRecordEntity obj) {
                return obj.channelId;
            }

            @Override
            public void setInt(EPGRecordEntity obj, int value) {
                obj.channelId = value;
            }

            @Override
            public void set(EPGRecordEntity obj, Integer value) {
                // A null boxed value is ignored, since the primitive field cannot hold null, and
                // the previous value is kept.
                if (value != null) {
                    obj.channelId = value;
                }
            }

            @Override
            public int getInt(EPGRecordEntity obj) {
                return obj.channelId;
            }

        });
        channelIdBuilder.setPropertyName("getChannelId");
        channelIdBuilder.setPropertyState(new Property<EPGRecordEntity, PropertyState>() {
            @Override
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$channelId_state;
            }

            @Override
            public void set(EPGRecordEntity obj, PropertyState value) {
                obj.$channelId_state = value;
            }

        });
        channelIdBuilder.setGenerated(false);
        channelIdBuilder.setReadOnly(false);
        channelIdBuilder.setLazy(false);
        // The column is declared nullable, but a null written through set leaves the int field
        // unchanged.
        channelIdBuilder.setNullable(true);
        channelIdBuilder.setUnique(false);
        CHANNEL_ID = channelIdBuilder.buildNumeric();

        // Title column "t". Unlike the numeric columns, a null value is stored as is.
        AttributeBuilder titleBuilder = new AttributeBuilder<>("t", String.class);
        titleBuilder.setProperty(new Property<EPGRecordEntity, String>() {
            @Override
            public String get(EPGRecordEntity obj) {
                return obj.title;
            }

            @Override
            public void set(EPGRecordEntity obj, String value) {
                obj.title = value;
            }

        });
        titleBuilder.setPropertyName("getTitle");
        titleBuilder.setPropertyState(new Property<EPGRecordEntity, PropertyState>() {
            @Override
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$title_state;
            }

            @Override
            public void set(EPGRecordEntity obj, PropertyState value) {
                obj.$title_state = value;
            }

        });
        titleBuilder.setGenerated(false);
        titleBuilder.setReadOnly(false);
        titleBuilder.setLazy(false);
        titleBuilder.setNullable(true);
        titleBuilder.setUnique(false);
        TITLE = titleBuilder.buildString();

        // Start column "s", stored as a long. Null boxed writes are ignored in the same way as for
        // the channel id.
        AttributeBuilder startBuilder = new AttributeBuilder<>("s", long.class);
        startBuilder.setProperty(new LongProperty<EPGRecordEntity>() {
            @Override
            public Long get(EPGRecordEntity obj) {
                return obj.start;
            }

            @Override
            public void setLong(EPGRecordEntity obj, long value) {
                obj.start = value;
            }

            @Override
            public void set(EPGRecordEntity obj, Long value) {
                if (value != null) {
                    obj.start = value;
                }
            }

            @Override
            public long getLong(EPGRecordEntity obj) {
                return obj.start;
            }

        });
        startBuilder.setPropertyName("getStart");
        startBuilder.setPropertyState(new Property<EPGRecordEntity, PropertyState>() {
            @Override
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$start_state;
            }

            @Override
            public void set(EPGRecordEntity obj, PropertyState value) {
                obj.$start_state = value;
            }

        });
        startBuilder.setGenerated(false);
        startBuilder.setReadOnly(false);
        startBuilder.setLazy(false);
        startBuilder.setNullable(true);
        startBuilder.setUnique(false);
        START = startBuilder.buildNumeric();

        // End column "e", stored as a long, with the same null handling as the start column.
        AttributeBuilder endBuilder = new AttributeBuilder<>("e", long.class);
        endBuilder.setProperty(new LongProperty<EPGRecordEntity>() {
            @Override
            public Long get(EPGRecordEntity obj) {
                return obj.end;
            }

            @Override
            public void setLong(EPGRecordEntity obj, long value) {
                obj.end = value;
            }

            @Override
            public void set(EPGRecordEntity obj, Long value) {
                if (value != null) {
                    obj.end = value;
                }
            }

            @Override
            public long getLong(EPGRecordEntity obj) {
                return obj.end;
            }

        });
        endBuilder.setPropertyName("getEnd");
        endBuilder.setPropertyState(new Property<EPGRecordEntity, PropertyState>() {
            @Override
            public PropertyState get(EPGRecordEntity obj) {
                return obj.$end_state;
            }

            @Override
            public void set(EPGRecordEntity obj, PropertyState value) {
                obj.$end_state = value;
            }

        });
        endBuilder.setGenerated(false);
        endBuilder.setReadOnly(false);
        endBuilder.setLazy(false);
        endBuilder.setNullable(true);
        endBuilder.setUnique(false);
        END = endBuilder.buildNumeric();

        // Registers the entity under table name "epg" with EPGRecord as its base type, cacheable
        // and writable.
        TypeBuilder typeBuilder = new TypeBuilder<>(EPGRecordEntity.class, "epg");
        typeBuilder.setBaseType(EPGRecord.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);
        // Factory the library uses to create empty instances, for example when loading rows.
        typeBuilder.setFactory(new Supplier<EPGRecordEntity>() {
            @Override
            public EPGRecordEntity get() {
                return new EPGRecordEntity();
            }

        });
        // Lets the library get any instance's proxy without reflection.
        typeBuilder.setProxyProvider(new Function<EPGRecordEntity, EntityProxy<EPGRecordEntity>>() {
            @Override
            public EntityProxy<EPGRecordEntity> apply(EPGRecordEntity obj) {
                return obj.$proxy;
            }

        });
        typeBuilder.addAttribute(CHANNEL_ID);
        typeBuilder.addAttribute(TITLE);
        typeBuilder.addAttribute(START);
        typeBuilder.addAttribute(END);
        // $TYPE is built only after all four attributes have been added, so its metadata covers
        // every column.
        $TYPE = typeBuilder.build();
    }
}
