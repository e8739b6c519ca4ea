/*
 * Holds one node of a refine (filter) tree as a Serializable object with a type, caption, key, the
 * currently selected values, nested refine categories and option subcategories. setRefineValues
 * records a selection, replacing any earlier one for "single" and "category" types.
 * shortSelectedRefineValueDescription turns the selections into a short display string whose
 * format depends on the type; for "extension" it joins its child categories' strings instead.
 * getRootCategory searches the option tree for an id.
 */
package com.belvinor.parse;

import com.belvinor.util.ALCUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class EcommerceRefineCategory implements Serializable
{

    private String type;
    private String caption;
    private String key;
    /**
     * Selected values for this category; it starts empty and is filled only through
     * setRefineValues.
     */
    private ArrayList<ECommerceRefineValue> refineValues = new ArrayList<ECommerceRefineValue>();
    private ArrayList<EcommerceRefineCategory> subItems = new ArrayList<EcommerceRefineCategory>();
    private ArrayList<EcommerceSubCategory> options = new ArrayList<EcommerceSubCategory>();

    public EcommerceRefineCategory()
    {

    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public ArrayList<EcommerceRefineCategory> getSubItems()
    {
        return subItems;
    }

    public ArrayList<EcommerceSubCategory> getOptions()
    {
        return options;
    }

    public void addRefineOption(EcommerceRefineCategory ebayRefineOption)
    {
        subItems.add(ebayRefineOption);
    }

    public ArrayList<ECommerceRefineValue> getRefineValues()
    {
        return refineValues;
    }

    /**
     * type must be set before this is called, or type.equals throws a NullPointerException.
     * removeAll on the list itself empties it, so with type "single" and [A] selected, adding B
     * gives [B], while any other type gives [A, B].
     */
    public void setRefineValues(ECommerceRefineValue refineValue)
    {
        ALCUtils.debugLog("type", type);
        if (type.equals("single") || type.equals("category"))
        {
            refineValues.removeAll(getRefineValues());
            ALCUtils.debugLog("position", type);
        }
        this.refineValues.add(refineValue);
        
    }

    /**
     * Returns "" when nothing applies; type must be non-null.
     */
    public String shortSelectedRefineValueDescription()
    {
        String refineValueDesc = "";

        ArrayList<ECommerceRefineValue> selectedRefineOptionList = getRefineValues();
        int refineOptionListSize = selectedRefineOptionList.size();
        
        if(!type.equals("extension"))
        {
            if (refineOptionListSize > 0)
            {
                // For list-like types, captions are joined with a bare comma, e.g. "Red" and
                // "Blue" become "Red,Blue".
                if (!type.equals("price") && !type.equals("boolean"))
                {
                    
                    String valueStr = null;
                    ECommerceRefineValue eCommerceRefineValue;
                    
                    for (int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++)
                    {
                        eCommerceRefineValue = selectedRefineOptionList.get(refineIndex);
                        if(valueStr == null)
                        {
                            valueStr = eCommerceRefineValue.getCaption();
                        }
                        else
                        {
                            valueStr = valueStr.concat(String.format(",%s", eCommerceRefineValue.getCaption()));
                        }
                    }
                    if(valueStr.length() > 0)
                    {
                        refineValueDesc = refineValueDesc.concat(valueStr);
                    }
                    
                }
                else if (type.equals("price"))
                {
    
                    // A value whose id is "MinPrice" (ignoring case) is the minimum and any other
                    // id is the maximum, the last one winning; empty values count as absent, so
                    // min "10" and max "50" give "10 - 50", min only gives "Over 10", max only
                    // gives "Under 50".
                    ECommerceRefineValue eCommerceRefineValue;
    
                    ECommerceRefineValue maxPrice = null;
                    ECommerceRefineValue minPrice = null;
    
                    for (int refineIndex = 0; refineIndex < selectedRefineOptionList.size(); refineIndex++)
                    {
                        eCommerceRefineValue = selectedRefineOptionList.get(refineIndex);
    
                        if (eCommerceRefineValue.getId().equalsIgnoreCase("MinPrice"))
                        {
                            minPrice = eCommerceRefineValue;
                        }
                        else
                        {
                            maxPrice = eCommerceRefineValue;
                        } 
                    }
    
                    boolean minPriceExists = false;
                    boolean maxPriceExists = false;
    
                    if (minPrice != null && !minPrice.getValue().isEmpty())
                    {
                        minPriceExists = true;
                    }
                    if (maxPrice != null && !maxPrice.getValue().isEmpty())
                    {
                        maxPriceExists = true;
                    }
    
                    if (minPriceExists && maxPriceExists)
                    {
                        refineValueDesc = refineValueDesc.concat(String.format("%s - %s", minPrice.getValue(),maxPrice.getValue()));
                    }
    
                    else if (minPriceExists)
                    {
                        refineValueDesc = refineValueDesc.concat(String.format("Over %s", minPrice.getValue()));
                    }
                    else if (maxPriceExists)
                    {
                        refineValueDesc = refineValueDesc.concat(String.format("Under %s", maxPrice.getValue()));
                    }
                    
                    
                }
                else if (type.equals("boolean"))
                {
                    // Only the first selected value is checked, and its caption is shown only when
                    // its value is exactly "true".
                    ECommerceRefineValue eCommerceRefineValue = selectedRefineOptionList.get(0);
    
                    String status = eCommerceRefineValue.getValue();
                    if (status.equals("true"))
                    {
                        refineValueDesc = refineValueDesc.concat(eCommerceRefineValue.getCaption());
                    }
                }
            }
        }
        else
        {
            // Extension categories ignore their own refineValues and join the non-empty summaries
            // of their subItems with commas, recursing to any depth.
            for (int subItemIndex = 0; subItemIndex < getSubItems().size(); subItemIndex++)
            {
                EcommerceRefineCategory refineCategory = getSubItems().get(subItemIndex);
                String shortRefineValueStr = refineCategory.shortSelectedRefineValueDescription();
                if(!shortRefineValueStr.equals(""))
                {
                    if(!refineValueDesc.equals(""))
                    {
                        refineValueDesc = refineValueDesc.concat(String.format(",%s",shortRefineValueStr));
                    }
                    else
                    {
                        refineValueDesc = shortRefineValueStr;
                    }
                }
            }
        }

        return refineValueDesc;
    }

    /**
     * Returns this category when one of its direct options has the id; otherwise it returns the
     * first non-null result from an option's own search, or null when nothing matches. This is why
     * the return type is Object.
     */
    public Object getRootCategory(String id)
    {
        for (int i = 0; i < getOptions().size(); i++)
        {
            EcommerceSubCategory subCat = getOptions().get(i);
            if (subCat.getId().equals(id))
            {
                return this;
            }
            else
            {    
                EcommerceSubCategory rootCategory = subCat.getRootCategory(id);
                if(rootCategory != null)
                {
                    return rootCategory;
                }
                
            } 
        }
        return null;
    }
}
