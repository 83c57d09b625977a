package ua.calvatix.livechannels.model;

import io.requery.CascadeAction;
import io.requery.meta.Cardinality;
import io.requery.meta.n;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.proxy.PropertyState;
import io.requery.proxy.m;
import io.requery.proxy.v;

import java.util.List;

/**
 * Getters and setters go through $proxy and never touch the fields directly. The fields are
 * reached only by the accessor objects registered in the static blocks below.
 */
public class CategoryEntity implements Category {

    /**
     * Being transient, it is left out of the serialized form. It reads $TYPE when each instance is
     * built. The static blocks have set $TYPE by then, unless an instance is created while this
     * class is still initializing.
     */
    private transient final io.requery.proxy.h_2<CategoryEntity> $proxy =
    new io.requery.proxy.h_2<>(this, $TYPE);
        
    public static final n<CategoryEntity, Integer> ID;
        
    public static final io.requery.meta.a<CategoryEntity, List<Channel>> CHANNELS;
        
    public static final q<CategoryEntity, String> NAME;
        
    public static final n<CategoryEntity, Integer> ORDER_NUM;
        
    private PropertyState $id_state;
    private int id;
    
    static {
        // The accessor below writes a primitive int. Passing a null Integer to its boxed setter
        // throws NullPointerException on unboxing.
        io.requery.meta.b idBuilder = new io.requery.meta.b<>("id", int.class);


        idBuilder.a(new m<CategoryEntity>() {
                @Override
                public Integer get(CategoryEntity entity) {
                    return entity.id;
                }
            
                @Override
                public void a(CategoryEntity entity, int value) {
                    entity.id = value;
                }
            
                @Override
                public void a(CategoryEntity entity, Integer value) {
                    entity.id = value;
                }
            
                @Override
                public int g(CategoryEntity entity) {
                    return entity.id;
                }
            });
        // The getter is named here as a plain string, so renaming getId needs this string changed
        // by hand.
        idBuilder.b("getId");
        idBuilder.b(new v<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$id_state;
            }
            
            @Override
            public void a(CategoryEntity entity, PropertyState value) {
                entity.$id_state = value;
            }
        });
        idBuilder.c(true);
        idBuilder.b(false);
        idBuilder.f(false);
        idBuilder.d(false);
        idBuilder.e(false);
        idBuilder.g(false);
        ID = idBuilder.f0();
    }
    
    private PropertyState $channels_state;
    private List<Channel> channels;
    
    static {
        // Many-to-many link stored through ChannelCategory rows. CascadeAction.DELETE is set on it
        // below.
        io.requery.meta.b channelsBuilder = new io.requery.meta.m<>
            ("channels", List.class, Channel.class);


        channelsBuilder.a(new v<CategoryEntity, List<Channel>>() {
            @Override
            public List<Channel> get(CategoryEntity entity) {
                return entity.channels;
            }
            
            @Override
            public void a(CategoryEntity entity, List<Channel> value) {
                entity.channels = value;
            }
        });
        channelsBuilder.b("getChannels");
        channelsBuilder.b(new v<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$channels_state;
            }
            
            @Override
            public void a(CategoryEntity entity, PropertyState value) {
                entity.$channels_state = value;
            }
        });
        channelsBuilder.b(false);
        channelsBuilder.f(true);
        channelsBuilder.d(false);
        channelsBuilder.e(true);
        channelsBuilder.g(false);
        channelsBuilder.a(CascadeAction.DELETE);
        channelsBuilder.a(Cardinality.MANY_TO_MANY);
        channelsBuilder.a(ChannelCategory.class);
        // ChannelEntity.CATEGORIES is read only when get() runs, not while this block runs, so
        // ChannelEntity need not be initialized first.
        channelsBuilder.a(new io.requery.util.k.c_2<io.requery.meta.a>() {
            @Override
            public io.requery.meta.a get() {
                return ChannelEntity.CATEGORIES;
            }
        });
        CHANNELS = channelsBuilder.e0();
    }
    
    private PropertyState $name_state;
    private String name;
    
    static {
        io.requery.meta.b nameBuilder = new io.requery.meta.b<>("name", String.class);


        nameBuilder.a(new v<CategoryEntity, String>() {
            @Override
            public String get(CategoryEntity entity) {
                return entity.name;
            }
            
            @Override
            public void a(CategoryEntity entity, String value) {
                entity.name = value;
            }
        });
        nameBuilder.b("getName");
        nameBuilder.b(new v<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$name_state;
            }
            
            @Override
            public void a(CategoryEntity entity, PropertyState value) {
                entity.$name_state = value;
            }
        });
        nameBuilder.b(false);
        nameBuilder.f(false);
        nameBuilder.d(false);
        nameBuilder.e(true);
        nameBuilder.g(false);
        NAME = nameBuilder.g0();
    }
    
    private PropertyState $orderNum_state;
    private int orderNum;
    
    static {
        // Same primitive accessor as for id: a null Integer passed to the boxed setter throws on
        // unboxing.
        io.requery.meta.b orderNumBuilder = new io.requery.meta.b<>("orderNum", int.class);


        orderNumBuilder.a(new m<CategoryEntity>() {
                @Override
                public Integer get(CategoryEntity entity) {
                    return entity.orderNum;
                }
            
                @Override
                public void a(CategoryEntity entity, int value) {
                    entity.orderNum = value;
                }
            
                @Override
                public void a(CategoryEntity entity, Integer value) {
                    entity.orderNum = value;
                }
            
                @Override
                public int g(CategoryEntity entity) {
                    return entity.orderNum;
                }
            });
        orderNumBuilder.b("getOrderNum");
        orderNumBuilder.b(new v<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$orderNum_state;
            }
            
            @Override
            public void a(CategoryEntity entity, PropertyState value) {
                entity.$orderNum_state = value;
            }
        });
        orderNumBuilder.b(false);
        orderNumBuilder.f(false);
        orderNumBuilder.d(false);
        orderNumBuilder.e(false);
        orderNumBuilder.g(false);
        ORDER_NUM = orderNumBuilder.f0();
    }
    

    /**
     * This must stay below the four property blocks. Static blocks run in textual order, and ID,
     * CHANNELS, NAME and ORDER_NUM are assigned only in those blocks.
     */
    public static final r<CategoryEntity> $TYPE;

    static {
        s typeBuilder = new s<>(CategoryEntity.class, "categories");
        typeBuilder.a(Category.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);
        // Supplies a new CategoryEntity on each get() call.
        typeBuilder.a(new io.requery.util.k.c_2<CategoryEntity>() {
            @Override
            public CategoryEntity get() {
                return new CategoryEntity();
            }
        });
        typeBuilder.a(new io.requery.util.k.a<CategoryEntity, io.requery.proxy.h_2<CategoryEntity>>() {
            @Override
            public io.requery.proxy.h_2<CategoryEntity> a(final CategoryEntity entity) {
                return entity.$proxy;
            }
        });
        typeBuilder.a(ORDER_NUM);
        typeBuilder.a(CHANNELS);
        typeBuilder.a(ID);
        typeBuilder.a(NAME);
        $TYPE = typeBuilder.b();
    }

    /**
     * Equality and hash code come from the proxy, not from the id field alone. A null argument, or
     * one that is not a CategoryEntity, is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CategoryEntity &&
            ((CategoryEntity) obj).$proxy.equals(this.$proxy);
    }

    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    @Override
    public int getId() {
        return $proxy.a(ID);
    }

    public void setId(int id) {
        $proxy.a(ID, id);
    }

    @Override
    public String getName() {
        return $proxy.a(NAME);
    }

    public void setName(String name) {
        $proxy.a(NAME, name);
    }

    @Override
    public int getOrderNum() {
        return $proxy.a(ORDER_NUM);
    }

    public void setOrderNum(int orderNum) {
        $proxy.a(ORDER_NUM, orderNum);
    }

    /**
     * There is no setter. The list is reached only through the proxy under CHANNELS.
     */
    @Override
    public List<Channel> getChannels() {
        return $proxy.a(CHANNELS);
    }
}
