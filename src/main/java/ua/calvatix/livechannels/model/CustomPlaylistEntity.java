/*
 * Maps a named playlist link to the "CustomPlaylist" table with requery, following the same
 * pattern as ChannelEntity. A static block builds the ID, NAME and URL attributes, each with a
 * field accessor and a PropertyState accessor, and registers them in $TYPE. Public getters and
 * setters go through the per-instance EntityProxy, which reaches the private fields only through
 * those accessors. The id is generated and read-only, so it has a getter but no setter. Equality,
 * hashing and the text form come from the proxy.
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
import io.requery.proxy.Property;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

public class CustomPlaylistEntity implements CustomPlaylist {

    public static final NumericAttribute<CustomPlaylistEntity, Integer> ID;

    public static final StringAttribute<CustomPlaylistEntity, String> NAME;

    public static final StringAttribute<CustomPlaylistEntity, String> URL;

    public static final Type<CustomPlaylistEntity> $TYPE;

    /**
     * PropertyState slots that the proxy keeps through the state accessors defined in the static
     * block.
     */
    private PropertyState idState;

    private PropertyState nameState;

    private PropertyState urlState;

    private int id;

    private String name;

    private String url;

    /**
     * Built from $TYPE, which the static block has assigned before any instance can be
     * constructed.
     */
    private final transient EntityProxy<CustomPlaylistEntity> proxy =
        new EntityProxy<>(this, $TYPE);

    /**
     * Equality is decided by the proxies, and hashCode below uses the same proxy, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPlaylistEntity && ((CustomPlaylistEntity) o).proxy.equals(proxy);
    }

    /**
     * There is no setId: the id is marked generated and read-only, so here it is only read back
     * through the proxy.
     */
    @Override
    public int getId() {
        return proxy.get(ID);
    }

    /**
     * Writes through the proxy, so the change is tracked in nameState and not only in the field.
     */
    public void setName(String name) {
        proxy.set(NAME, name);
    }

    public void setUrl(String url) {
        proxy.set(URL, url);
    }

    @Override
    public String getName() {
        return proxy.get(NAME);
    }

    @Override
    public String getUrl() {
        return proxy.get(URL);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return proxy.toString();
    }

    static {
        AttributeBuilder idBuilder = new AttributeBuilder<>("id", int.class);
        idBuilder.setProperty(new IntProperty<CustomPlaylistEntity>() {
            @Override
            public Integer get(CustomPlaylistEntity object) {
                return object.id;
            }

            @Override
            public void setInt(CustomPlaylistEntity object, int value) {
                object.id = value;
            }

            // Unboxes the Integer, so a null value would throw NullPointerException.
            @Override
            public void set(CustomPlaylistEntity object, Integer value) {
                object.id = value;
            }

            @Override
            public int getInt(CustomPlaylistEntity object) {
                return object.id;
            }
        });

        idBuilder.setPropertyName("getId");
        idBuilder.setPropertyState(new Property<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.idState;
            }

            @Override
            public void set(CustomPlaylistEntity object, PropertyState value) {
                object.idState = value;
            }
        });
        // Here setGenerated and setReadOnly are called with true. On ChannelEntity's UNIQUE_ID they
        // are called with false. Keep that difference when copying either definition.
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(false);
        idBuilder.setUnique(false);
        ID = idBuilder.buildNumeric();

        // Name and URL are both nullable and not unique, so two playlists may share a name or a
        // URL, and either may be absent.
        AttributeBuilder nameBuilder = new AttributeBuilder<>("name", String.class);
        nameBuilder.setProperty(new Property<CustomPlaylistEntity, String>() {
            @Override
            public String get(CustomPlaylistEntity object) {
                return object.name;
            }

            @Override
            public void set(CustomPlaylistEntity object, String value) {
                object.name = value;
            }
        });

        nameBuilder.setPropertyName("getName");
        nameBuilder.setPropertyState(new Property<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.nameState;
            }

            @Override
            public void set(CustomPlaylistEntity object, PropertyState value) {
                object.nameState = value;
            }
        });
        nameBuilder.setGenerated(false);
        nameBuilder.setReadOnly(false);
        nameBuilder.setLazy(false);
        nameBuilder.setNullable(true);
        nameBuilder.setUnique(false);
        NAME = nameBuilder.buildString();

        AttributeBuilder urlBuilder = new AttributeBuilder<>("url", String.class);
        urlBuilder.setProperty(new Property<CustomPlaylistEntity, String>() {
            @Override
            public String get(CustomPlaylistEntity object) {
                return object.url;
            }

            @Override
            public void set(CustomPlaylistEntity object, String value) {
                object.url = value;
            }
        });

        urlBuilder.setPropertyName("getUrl");
        urlBuilder.setPropertyState(new Property<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.urlState;
            }

            @Override
            public void set(CustomPlaylistEntity object, PropertyState value) {
                object.urlState = value;
            }
        });
        urlBuilder.setGenerated(false);
        urlBuilder.setReadOnly(false);
        urlBuilder.setLazy(false);
        urlBuilder.setNullable(true);
        urlBuilder.setUnique(false);
        URL = urlBuilder.buildString();

        // Registers the entity under the table name "CustomPlaylist", with the CustomPlaylist
        // interface as its base type.
        TypeBuilder typeBuilder = new TypeBuilder<>(CustomPlaylistEntity.class, "CustomPlaylist");
        typeBuilder.setBaseType(CustomPlaylist.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);
        // Factory the library calls to create empty instances before filling them through the
        // accessors.
        typeBuilder.setFactory(new Supplier<CustomPlaylistEntity>() {
            @Override
            public CustomPlaylistEntity get() {
                return new CustomPlaylistEntity();
            }
        });
        // Gives the library each entity's own proxy, which is how it reaches that object's values
        // and states.
        typeBuilder.setProxyProvider(new Function<CustomPlaylistEntity, EntityProxy<CustomPlaylistEntity>>() {
            @Override
            public EntityProxy<CustomPlaylistEntity> apply(CustomPlaylistEntity entity) {
                return entity.proxy;
            }
        });
        // All three attributes are registered. As in ChannelEntity, the order differs from the
        // declaration order.
        typeBuilder.addAttribute(ID);
        typeBuilder.addAttribute(URL);
        typeBuilder.addAttribute(NAME);
        $TYPE = typeBuilder.build();
    }

}
