package ua.calvatix.livechannels.model;

import io.requery.ReferentialAction;
import io.requery.meta.n;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.proxy.PropertyState;
import io.requery.proxy.m;
import io.requery.proxy.v;

/**
 * Join row behind the many-to-many link between channels and categories. CategoryEntity.CHANNELS
 * names ChannelCategory as that link.
 */
public class ChannelCategoryEntity implements ChannelCategory {

    /**
     * Being transient, it is left out of the serialized form. It reads $TYPE at construction,
     * after the static blocks below have assigned it.
     */
    private transient final io.requery.proxy.h_2<ChannelCategoryEntity> $proxy =
    new io.requery.proxy.h_2<>(this, $TYPE);
        
    /**
     * Holds the linked channel's ChannelEntity.UNIQUE_ID, as wired below, not its inextId.
     */
    public static final n<ChannelCategoryEntity, Integer> CHANNEL_ID;
        
    /**
     * Holds the linked category's CategoryEntity.ID.
     */
    public static final n<ChannelCategoryEntity, Integer> CATEGORY_ID;
        
    private PropertyState $channelId_state;
    private int channelId;
    
    static {
        io.requery.meta.b channelIdBuilder = new io.requery.meta.b<>
            ("channelId", int.class);


        // The accessor writes a primitive int. A null Integer passed to the boxed setter throws
        // NullPointerException on unboxing.
        channelIdBuilder.a(new m<ChannelCategoryEntity>() {
                @Override
                public Integer get(ChannelCategoryEntity entity) {
                    return entity.channelId;
                }
            
                @Override
                public void a(ChannelCategoryEntity entity, int value) {
                    entity.channelId = value;
                }
            
                @Override
                public void a(ChannelCategoryEntity entity, Integer value) {
                    entity.channelId = value;
                }
            
                @Override
                public int g(ChannelCategoryEntity entity) {
                    return entity.channelId;
                }
            });
        channelIdBuilder.b("getChannelId");
        channelIdBuilder.b(new v<ChannelCategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(ChannelCategoryEntity entity) {
                return entity.$channelId_state;
            }
            
            @Override
            public void a(ChannelCategoryEntity entity, PropertyState value) {
                entity.$channelId_state = value;
            }
        });
        channelIdBuilder.c(true);
        channelIdBuilder.b(false);
        channelIdBuilder.f(false);
        channelIdBuilder.d(false);
        channelIdBuilder.e(false);
        channelIdBuilder.g(false);
        channelIdBuilder.a(true);
        channelIdBuilder.a(ChannelEntity.class);
        // ChannelEntity.UNIQUE_ID is read only inside get(), so this block does not force
        // ChannelEntity to initialize.
        channelIdBuilder.b(new io.requery.util.k.c_2<io.requery.meta.a>() {
            @Override
            public io.requery.meta.a get() {
                return ChannelEntity.UNIQUE_ID;
            }
        });
        // Both referential actions are CASCADE. The link row follows the referenced channel row
        // instead of blocking its change or removal.
        channelIdBuilder.a(ReferentialAction.CASCADE);
        channelIdBuilder.b(ReferentialAction.CASCADE);
        CHANNEL_ID = channelIdBuilder.f0();
    }
    
    private PropertyState $categoryId_state;
    private int categoryId;
    
    static {
        io.requery.meta.b categoryIdBuilder = new io.requery.meta.b<>
            ("categoryId", int.class);


        categoryIdBuilder.a(new m<ChannelCategoryEntity>() {
                @Override
                public Integer get(ChannelCategoryEntity entity) {
                    return entity.categoryId;
                }
            
                @Override
                public void a(ChannelCategoryEntity entity, int value) {
                    entity.categoryId = value;
                }
            
                @Override
                public void a(ChannelCategoryEntity entity, Integer value) {
                    entity.categoryId = value;
                }
            
                @Override
                public int g(ChannelCategoryEntity entity) {
                    return entity.categoryId;
                }
            });
        categoryIdBuilder.b("getCategoryId");
        categoryIdBuilder.b(new v<ChannelCategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(ChannelCategoryEntity entity) {
                return entity.$categoryId_state;
            }
            
            @Override
            public void a(ChannelCategoryEntity entity, PropertyState value) {
                entity.$categoryId_state = value;
            }
        });
        categoryIdBuilder.c(true);
        categoryIdBuilder.b(false);
        categoryIdBuilder.f(false);
        categoryIdBuilder.d(false);
        categoryIdBuilder.e(false);
        categoryIdBuilder.g(false);
        categoryIdBuilder.a(true);
        categoryIdBuilder.a(CategoryEntity.class);
        // CategoryEntity.ID is read only inside get(), so CategoryEntity and this class can refer
        // to each other during initialization.
        categoryIdBuilder.b(new io.requery.util.k.c_2<io.requery.meta.a>() {
            @Override
            public io.requery.meta.a get() {
                return CategoryEntity.ID;
            }
        });
        // Same CASCADE rule as for channelId, applied here toward the category row.
        categoryIdBuilder.a(ReferentialAction.CASCADE);
        categoryIdBuilder.b(ReferentialAction.CASCADE);
        CATEGORY_ID = categoryIdBuilder.f0();
    }
    

    /**
     * This must stay below the two property blocks. Static blocks run in order, and CATEGORY_ID
     * and CHANNEL_ID are assigned only there.
     */
    public static final r<ChannelCategoryEntity> $TYPE;

    static {
        s typeBuilder = new s<>(ChannelCategoryEntity.class, "ChannelCategory");
        typeBuilder.a(ChannelCategory.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);
        typeBuilder.a(new io.requery.util.k.c_2<ChannelCategoryEntity>() {
            @Override
            public ChannelCategoryEntity get() {
                return new ChannelCategoryEntity();
            }
        });
        typeBuilder.a(new io.requery.util.k.a<ChannelCategoryEntity, io.requery.proxy.h_2<ChannelCategoryEntity>>() {
            @Override
            public io.requery.proxy.h_2<ChannelCategoryEntity> a(final ChannelCategoryEntity entity) {
                return entity.$proxy;
            }
        });
        typeBuilder.a(CATEGORY_ID);
        typeBuilder.a(CHANNEL_ID);
        $TYPE = typeBuilder.b();
    }

    /**
     * Equality and hash code come from the proxy. A null argument, or one that is not a
     * ChannelCategoryEntity, is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChannelCategoryEntity &&
            ((ChannelCategoryEntity) obj).$proxy.equals(this.$proxy);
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
    public int getChannelId() {
        return $proxy.a(CHANNEL_ID);
    }

    public void setChannelId(int channelId) {
        $proxy.a(CHANNEL_ID, channelId);
    }

    @Override
    public int getCategoryId() {
        return $proxy.a(CATEGORY_ID);
    }

    public void setCategoryId(int categoryId) {
        $proxy.a(CATEGORY_ID, categoryId);
    }
}
