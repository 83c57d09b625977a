package ua.calvatix.livechannels.model;

import io.requery.meta.n;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.proxy.PropertyState;
import io.requery.proxy.m;
import io.requery.proxy.v;

/**
 * Persisted playlist link. As in ChannelEntity, all property access goes through proxy, and
 * equality and hashing are taken from it.
 */
public class CustomPlaylistEntity implements CustomPlaylist {

    public static final n<CustomPlaylistEntity, Integer> ID;

    public static final q<CustomPlaylistEntity, String> NAME;

    public static final q<CustomPlaylistEntity, String> URL;

    public static final r<CustomPlaylistEntity> $TYPE;

    private PropertyState idState;

    private PropertyState nameState;

    private PropertyState urlState;

    private int id;

    private String name;

    private String url;

    /**
     * The same rule as ChannelEntity applies: $TYPE must be assigned before any instance is
     * created.
     */
    private final transient io.requery.proxy.h_2<CustomPlaylistEntity> proxy =
        new io.requery.proxy.h_2<>(this, $TYPE);

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPlaylistEntity && ((CustomPlaylistEntity) o).proxy.equals(proxy);
    }

    /**
     * No setter for id exists. Within this class only the accessor registered below writes the
     * field.
     */
    @Override
    public int getId() {
        return proxy.a(ID);
    }

    public void setName(String name) {
        proxy.a(NAME, name);
    }

    public void setUrl(String url) {
        proxy.a(URL, url);
    }

    @Override
    public String getName() {
        return proxy.a(NAME);
    }

    @Override
    public String getUrl() {
        return proxy.a(URL);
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
        io.requery.meta.b idBuilder = new io.requery.meta.b<>("id", int.class);
        idBuilder.a(new m<CustomPlaylistEntity>() {
            @Override
            public Integer get(CustomPlaylistEntity object) {
                return object.id;
            }

            @Override
            public void a(CustomPlaylistEntity object, int value) {
                object.id = value;
            }

            // Unboxes directly, so a null Integer throws NullPointerException.
            @Override
            public void a(CustomPlaylistEntity object, Integer value) {
                object.id = value;
            }

            @Override
            public int g(CustomPlaylistEntity object) {
                return object.id;
            }
        });

        idBuilder.b("getId");
        idBuilder.b(new v<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.idState;
            }

            @Override
            public void a(CustomPlaylistEntity object, PropertyState value) {
                object.idState = value;
            }
        });
        // Here b and f are called with true. On ChannelEntity's UNIQUE_ID they are called with
        // false. Keep that difference when copying either definition.
        idBuilder.c(true);
        idBuilder.b(true);
        idBuilder.f(true);
        idBuilder.d(false);
        idBuilder.e(false);
        idBuilder.g(false);
        ID = idBuilder.f0();

        io.requery.meta.b nameBuilder = new io.requery.meta.b<>("name", String.class);
        nameBuilder.a(new v<CustomPlaylistEntity, String>() {
            @Override
            public String get(CustomPlaylistEntity object) {
                return object.name;
            }

            @Override
            public void a(CustomPlaylistEntity object, String value) {
                object.name = value;
            }
        });

        nameBuilder.b("getName");
        nameBuilder.b(new v<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.nameState;
            }

            @Override
            public void a(CustomPlaylistEntity object, PropertyState value) {
                object.nameState = value;
            }
        });
        nameBuilder.b(false);
        nameBuilder.f(false);
        nameBuilder.d(false);
        nameBuilder.e(true);
        nameBuilder.g(false);
        NAME = nameBuilder.g0();

        io.requery.meta.b urlBuilder = new io.requery.meta.b<>("url", String.class);
        urlBuilder.a(new v<CustomPlaylistEntity, String>() {
            @Override
            public String get(CustomPlaylistEntity object) {
                return object.url;
            }

            @Override
            public void a(CustomPlaylistEntity object, String value) {
                object.url = value;
            }
        });

        urlBuilder.b("getUrl");
        urlBuilder.b(new v<CustomPlaylistEntity, PropertyState>() {

            @Override
            public PropertyState get(CustomPlaylistEntity object) {
                return object.urlState;
            }

            @Override
            public void a(CustomPlaylistEntity object, PropertyState value) {
                object.urlState = value;
            }
        });
        urlBuilder.b(false);
        urlBuilder.f(false);
        urlBuilder.d(false);
        urlBuilder.e(true);
        urlBuilder.g(false);
        URL = urlBuilder.g0();

        // The type name matches the interface name, unlike ChannelEntity's "channels".
        s typeBuilder = new s<>(CustomPlaylistEntity.class, "CustomPlaylist");
        typeBuilder.a(CustomPlaylist.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);
        typeBuilder.a(new io.requery.util.k.c_2<CustomPlaylistEntity>() {
            @Override
            public CustomPlaylistEntity get() {
                return new CustomPlaylistEntity();
            }
        });
        typeBuilder.a(new io.requery.util.k.a<CustomPlaylistEntity, io.requery.proxy.h_2<CustomPlaylistEntity>>() {
            @Override
            public io.requery.proxy.h_2<CustomPlaylistEntity> a(CustomPlaylistEntity entity) {
                return entity.proxy;
            }
        });
        // Only these three attributes make up the type. An attribute that is built but not passed
        // here is left out of it.
        typeBuilder.a(ID);
        typeBuilder.a(URL);
        typeBuilder.a(NAME);
        // Assigned last, once ID, URL and NAME have been built.
        $TYPE = typeBuilder.b();
    }

}
