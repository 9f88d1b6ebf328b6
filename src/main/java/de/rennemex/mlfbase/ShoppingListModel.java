/*
 * Holds one shopping list entry as a mutable object with a nullable Long key and eleven further
 * fields, all object types: the strings itemName, quantityUnit, origin, articleGuid, fromModule
 * and eanNumber, and the Integer values quantity, minQuantity, maxQuantity, quantityStep and
 * cellMode. Because every field may be null, ShoppingListModelDao stores each one in a nullable
 * column and maps NULL back to null.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "SHOPPING_LIST_MODEL".
 */
public class ShoppingListModel {

    /**
     * Null until the DAO inserts the entry and copies the row id back.
     */
    private Long id;
    private String itemName;
    /**
     * Integer rather than int, so an unset quantity stays null and is written as NULL instead of
     * 0; code that unboxes these getters must handle null.
     */
    private Integer quantity;
    private Integer minQuantity;
    private Integer maxQuantity;
    private Integer quantityStep;
    private String quantityUnit;
    private String origin;
    /**
     * Nullable like the quantity fields and stored in an INTEGER column.
     */
    private Integer cellMode;
    private String articleGuid;
    private String fromModule;
    private String eanNumber;

    public ShoppingListModel() {
    }

    public ShoppingListModel(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order that readEntity follows; several neighbouring parameters
     * share a type, so a swap here would compile but put values in the wrong fields.
     */
    public ShoppingListModel(Long id, String itemName, Integer quantity, Integer minQuantity, Integer maxQuantity, Integer quantityStep, String quantityUnit, String origin, Integer cellMode, String articleGuid, String fromModule, String eanNumber) {
        this.id = id;
        this.itemName = itemName;
        this.quantity = quantity;
        this.minQuantity = minQuantity;
        this.maxQuantity = maxQuantity;
        this.quantityStep = quantityStep;
        this.quantityUnit = quantityUnit;
        this.origin = origin;
        this.cellMode = cellMode;
        this.articleGuid = articleGuid;
        this.fromModule = fromModule;
        this.eanNumber = eanNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(Integer minQuantity) {
        this.minQuantity = minQuantity;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public Integer getQuantityStep() {
        return quantityStep;
    }

    public void setQuantityStep(Integer quantityStep) {
        this.quantityStep = quantityStep;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Integer getCellMode() {
        return cellMode;
    }

    public void setCellMode(Integer cellMode) {
        this.cellMode = cellMode;
    }

    public String getArticleGuid() {
        return articleGuid;
    }

    public void setArticleGuid(String articleGuid) {
        this.articleGuid = articleGuid;
    }

    public String getFromModule() {
        return fromModule;
    }

    public void setFromModule(String fromModule) {
        this.fromModule = fromModule;
    }

    public String getEanNumber() {
        return eanNumber;
    }

    public void setEanNumber(String eanNumber) {
        this.eanNumber = eanNumber;
    }
}
