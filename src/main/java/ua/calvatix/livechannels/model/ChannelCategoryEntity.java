/*
 * Stores one channel-to-category link per row in the "ChannelCategory" table, which is the
 * junction that CategoryEntity.CHANNELS names as its referenced class. The two columns together
 * form the key. Each column is also a foreign key: channelId refers to ChannelEntity.UNIQUE_ID and
 * categoryId refers to CategoryEntity.ID, and deletes and updates cascade from the referenced
 * rows. The static blocks first build one attribute per field and then register both attributes on
 * $TYPE. All accessors and equality go through the per-instance EntityProxy.
 */
package ua.calvatix.livechannels.model;

import io.requery.ReferentialAction;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.PropertyState;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

public class ChannelCategoryEntity implements ChannelCategory {

    /**
     * Built with $TYPE, which the static blocks have assigned before any instance is constructed.
     * Transient keeps the proxy out of the serialized form.
     */
    private transient final EntityProxy<ChannelCategoryEntity> $proxy =
    new EntityProxy<>(this, $TYPE);
        
    public static final NumericAttribute<ChannelCategoryEntity, Integer> CHANNEL_ID;
        
    public static final NumericAttribute<ChannelCategoryEntity, Integer> CATEGORY_ID;
        
    /**
     * Load state for channelId, which the proxy reads and writes through the Property registered
     * below.
     */
    private PropertyState $channelId_state;
    private int channelId;
    
    static {
        AttributeBuilder channelIdBuilder = new AttributeBuilder<>
            ("channelId", int.class);


        // IntProperty gives both primitive and boxed access. set(Integer) unboxes its argument, so
        // passing null throws.
        channelIdBuilder.setProperty(new IntProperty<ChannelCategoryEntity>() {
                @Override
                public Integer get(ChannelCategoryEntity entity) {
                    return entity.channelId;
                }
            
                @Override
                public void setInt(ChannelCategoryEntity entity, int value) {
                    entity.channelId = value;
                }
            
                @Override
                public void set(ChannelCategoryEntity entity, Integer value) {
                    entity.channelId = value;
                }
            
                @Override
                public int getInt(ChannelCategoryEntity entity) {
                    return entity.channelId;
                }
            });
        channelIdBuilder.setPropertyName("getChannelId");
        channelIdBuilder.setPropertyState(new Property<ChannelCategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(ChannelCategoryEntity entity) {
                return entity.$channelId_state;
            }
            
            @Override
            public void set(ChannelCategoryEntity entity, PropertyState value) {
                entity.$channelId_state = value;
            }
        });
        // One half of the composite key. The pair (channelId, categoryId) identifies a row, so a
        // channel can link to many categories and a category to many channels, but any given pair
        // is stored only once.
        channelIdBuilder.setKey(true);
        channelIdBuilder.setGenerated(false);
        channelIdBuilder.setReadOnly(false);
        channelIdBuilder.setLazy(false);
        channelIdBuilder.setNullable(false);
        channelIdBuilder.setUnique(false);
        // Foreign key to ChannelEntity.UNIQUE_ID. The Supplier defers reading that field, so
        // ChannelEntity need not be initialized while this block runs.
        channelIdBuilder.setForeignKey(true);
        channelIdBuilder.setReferencedClass(ChannelEntity.class);
        channelIdBuilder.setReferencedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return ChannelEntity.UNIQUE_ID;
            }
        });
        // If the referenced channel row is deleted or its id changes, the database deletes or
        // rewrites this link to match. For example, changing a channel's id from 5 to 9 turns link
        // (5, 2) into (9, 2).
        channelIdBuilder.setDeleteAction(ReferentialAction.CASCADE);
        channelIdBuilder.setUpdateAction(ReferentialAction.CASCADE);
        CHANNEL_ID = channelIdBuilder.buildNumeric();
    }
    
    private PropertyState $categoryId_state;
    private int categoryId;
    
    static {
        AttributeBuilder categoryIdBuilder = new AttributeBuilder<>
            ("categoryId", int.class);


        categoryIdBuilder.setProperty(new IntProperty<ChannelCategoryEntity>() {
                @Override
                public Integer get(ChannelCategoryEntity entity) {
                    return entity.categoryId;
                }
            
                @Override
                public void setInt(ChannelCategoryEntity entity, int value) {
                    entity.categoryId = value;
                }
            
                @Override
                public void set(ChannelCategoryEntity entity, Integer value) {
                    entity.categoryId = value;
                }
            
                @Override
                public int getInt(ChannelCategoryEntity entity) {
                    return entity.categoryId;
                }
            });
        categoryIdBuilder.setPropertyName("getCategoryId");
        categoryIdBuilder.setPropertyState(new Property<ChannelCategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(ChannelCategoryEntity entity) {
                return entity.$categoryId_state;
            }
            
            @Override
            public void set(ChannelCategoryEntity entity, PropertyState value) {
                entity.$categoryId_state = value;
            }
        });
        // The other half of the composite key, also non-nullable.
        categoryIdBuilder.setKey(true);
        categoryIdBuilder.setGenerated(false);
        categoryIdBuilder.setReadOnly(false);
        categoryIdBuilder.setLazy(false);
        categoryIdBuilder.setNullable(false);
        categoryIdBuilder.setUnique(false);
        categoryIdBuilder.setForeignKey(true);
        categoryIdBuilder.setReferencedClass(CategoryEntity.class);
        categoryIdBuilder.setReferencedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CategoryEntity.ID;
            }
        });
        // Cascades the same way toward the category: deleting category 2 removes links such as (5,
        // 2) and (7, 2).
        categoryIdBuilder.setDeleteAction(ReferentialAction.CASCADE);
        categoryIdBuilder.setUpdateAction(ReferentialAction.CASCADE);
        CATEGORY_ID = categoryIdBuilder.buildNumeric();
    }
    

    public static final Type<ChannelCategoryEntity> $TYPE;

    static {
        // The table name is "ChannelCategory". This block comes after both attribute blocks so
        // that CATEGORY_ID and CHANNEL_ID are already assigned when they are added.
        TypeBuilder typeBuilder = new TypeBuilder<>(ChannelCategoryEntity.class, "ChannelCategory");
        typeBuilder.setBaseType(ChannelCategory.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);
        // The factory and proxy provider let requery create blank link instances and reach each
        // instance's proxy.
        typeBuilder.setFactory(new Supplier<ChannelCategoryEntity>() {
            @Override
            public ChannelCategoryEntity get() {
                return new ChannelCategoryEntity();
            }
        });
        typeBuilder.setProxyProvider(new Function<ChannelCategoryEntity, EntityProxy<ChannelCategoryEntity>>() {
            @Override
            public EntityProxy<ChannelCategoryEntity> apply(final ChannelCategoryEntity entity) {
                return entity.$proxy;
            }
        });
        typeBuilder.addAttribute(CATEGORY_ID);
        typeBuilder.addAttribute(CHANNEL_ID);
        $TYPE = typeBuilder.build();
    }

    /**
     * Equality and hash code delegate to the proxy, so only another ChannelCategoryEntity can
     * compare equal.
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
        return $proxy.get(CHANNEL_ID);
    }

    /**
     * Both ids form the key and default to 0, so set both before insert.
     */
    public void setChannelId(int channelId) {
        $proxy.set(CHANNEL_ID, channelId);
    }

    @Override
    public int getCategoryId() {
        return $proxy.get(CATEGORY_ID);
    }

    public void setCategoryId(int categoryId) {
        $proxy.set(CATEGORY_ID, categoryId);
    }
}
