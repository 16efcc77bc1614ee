/*
 * Builds SQL condition fragments as strings; the criteria methods return text starting with " AND
 * " so callers append it after an existing WHERE condition, and return an empty string when the
 * value is absent so that criterion is skipped. Overloads feed one another: IEnumValue arrays
 * become Integer arrays, Integer arrays become Long arrays, and Enum values become their names.
 * String values are passed through escapeLiteral before quoting, except in
 * applyCriteriaStartsWith, while numbers and DateTime values are concatenated through toString.
 * append is a separate generic array helper.
 */
package com.obroro.apphost.database.utils;

import com.obroro.apphost.commons.entity.enums.IEnumValue;

import java.util.Arrays;
import java.util.stream.Stream;

import org.joda.time.DateTime;

public class JCriteriaUtils {

    /**
     * Append any criteria to a statement 
     * Is expected to use this way 'SELECT COUNT(*) \n FROM RESERVATION \n WHERE ID_RESV IS NOT NULL \n'
     */
    public static String applyCriteriaIn(final String columnName, final Long[] values) {
        
        String sql = "";
        if (values != null && values.length > 0) {
            // Example: column ID with values {3, 7} builds " AND ID in  ( 3, 7) ", with a comma
            // only between elements.
            sql+=" AND "+ columnName +" in  ( ";
            for (int i = 0; i < values.length; i++) {
                sql += values[i];
                if (i < values.length - 1) sql+=", ";
            }
            sql+=") ";
        }
        return sql;
    }
    
    public static String applyCriteriaIn(String columnName, Integer[] values){
        
        if (values != null && values.length > 0) {
            // Widens each Integer to Long so the list formatting lives only in the Long overload.
            Long[] array = Stream.of(values)
                .map((v) -> v.longValue())
                .toArray(size -> new Long[size]);
            
            return applyCriteriaIn(columnName, array); 
        }
        return "";
    }
    
    public static String applyCriteriaIn(final String columnName, final String[] values) {
        
        String sql = "";
        if (values != null && values.length > 0) {
            sql+=" AND "+ columnName +" in  ( ";
            for (int i = 0; i < values.length; i++) {
                // Each element is trimmed, then escaped and quoted, so {" a ", "o'k"} yields " AND
                // c in  ( 'a', 'o''k') ".
                sql += "'"+escapeLiteral(values[i].trim())+"'";
                if (i < values.length - 1) sql+=", ";
            }
            sql+=") ";
        }
        return sql;
    }
    
    public static String applyCriteriaIn(String columnName, IEnumValue[] values){
        
        if (values != null && values.length > 0) {
            // Maps each enum to its integer code, which then goes through the Integer overload and
            // on to the Long one.
            Integer[] array = Stream.of(values)
                .map((v) -> v.getValue())
                .toArray(size -> new Integer[size]);
            
            return applyCriteriaIn(columnName, array); 
        }
        return "";
    }
    
    public static String applyCriteriaILike(String columnName, String room) {
        if (room != null && !room.isEmpty()) {
            return " AND "+columnName+" ILIKE '"+escapeLiteral(room)+"'";
        } 
        return "";
    }
    
    public static String applyCriteriaILike(String columnName, DateTime dt) {
        if (dt != null) {
            // Joda DateTime.toString gives an ISO-8601 timestamp, which is compared as text.
            return " AND "+columnName+" ILIKE '"+ dt.toString() +"'";
        }
        return "";
    }
    
    public static String applyCriteriaEquals(String columnName, Enum value) {
        if(value == null) return "";
        // The name is a String, so this call binds to the Object overload and takes its String
        // branch, escaping the name.
        return JCriteriaUtils.applyCriteriaEquals(columnName, value.name());
    }
    
    public static String applyCriteriaContains(String columnName, String value) {
        if (value == null) return "";
        
        // Lowercases both column and value for a case-insensitive substring match, e.g. "Ab" gives
        // " AND LOWER(col) LIKE '%ab%'".
        return " AND LOWER("+ columnName +") LIKE '%"+ escapeLiteral(value.toLowerCase()) +"%'";
    }
    
    public static String applyCriteriaEquals(String columnName, Object value) {
        
        if (value == null) {
            return "";
            
        } else if (value.getClass().equals(Long.class) && ((Long) value).longValue() == 0) {
            return "";
            
        } else if (value.getClass().equals(Integer.class) && ((Integer) value).intValue() == 0) {
            return "";
            
        } else if (value.getClass().equals(Double.class) && ((Double) value).doubleValue() == 0) {
            return "";
            
        } else if (value.getClass().equals(String.class)) {
            return ((String) value).isEmpty() ? "" : " AND " + columnName + "='" + escapeLiteral((String) value) + "'";
            
        } else if (value.getClass().equals(DateTime.class)) {
            return " AND " + columnName + "='" + value.toString() + "'";
            
        } else if (Enum.class.isAssignableFrom(value.getClass())){
            return " AND " + columnName + "='" + ((Enum) value).name() + "'";
        } else {
            // Any other type is appended unquoted through toString, e.g. Boolean true gives " AND
            // c=true".
            return " AND " + columnName + "=" + value;
        }
    }
    
    private static String applyCriteriaEquals(String columnName, Double value) {
        if (value == 0) return "";
        
        return " AND " + columnName + "=" + value;
    }
    
    public static String applyCriteriaNotEquals(String columnName, Object value) {
        if (value==null) {
            return "";
        } else if (value.getClass().equals(String.class)){
            return ((String)value).isEmpty()? "" : " AND " + columnName + "<>'"+escapeLiteral((String) value)+"'";
        } else {
            // Unlike applyCriteriaEquals there is no zero check here, so 0 yields " AND c<>0".
            return " AND " + columnName + "<>" + value;
        }
    }
    
    public static String applyCriteriaEquals(String columnName, IEnumValue value) {
        if (value == null) return "";
        
        // Emits the integer code unquoted, e.g. a getValue of 2 gives " AND col = 2".
        return " AND " + columnName + " = " + value.getValue();
    }
    
    public static String applyCriteriaGE(String columnName, Long value) {
        if(value == null) return "";
        
        return " AND "+ columnName +" >= " + value;
    }
    
    public static String applyCriteriaGE(String columnName, DateTime value) {
        if(value == null) return "";
        return " AND " + columnName + " >= '" + value.toString() + "'";
    }
    
    
    public static String applyCriteriaGT(String columnName, Long value) {
        if(value == null) return "";
        
        return " AND "+ columnName +" > " + value;
    }
    
    
    public static String applyCriteriaLT(String columnName, Long value) {
        if(value == null) return "";
        
        return " AND "+ columnName +" < " + value;
    }
    
    
    public static String applyCriteriaLE(String columnName, Long value) {
        if(value == null) return "";
        
        return " AND "+ columnName +" <= " + value;
    }
    
    public static String applyCriteriaLE(String columnName, DateTime value) {
        if(value == null) return "";
        
        return " AND "+ columnName +" <= '" + value.toString() + "'";
    }
    
    public static String applyCriteriaStartsWith(String columnName, Enum value) {
        if (value == null) return "";
        
        // A String argument picks the String overload, so the enum name becomes the prefix.
        return applyCriteriaStartsWith(columnName, value.name());
    }
    
    public static String applyCriteriaStartsWith(String columnName, String value) {
        if (value == null) return "";
        
        // Single quotes are removed rather than doubled, so "O'Neil" becomes " AND c like
        // 'ONeil%'".
        return " AND " + columnName + " like '" + value.replace("'", "") + "%'";
    }
    
    public static String applyCriteriaIsNull(String columnName) {
        return " AND "+ columnName +" IS NULL ";
    }
    
    public static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        // Arrays.copyOf keeps the runtime component type and pads the new last slot with null; the
        // caller's array is left unchanged and must use the returned one.
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    // Doubles single quotes so the value cannot end the SQL string literal
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
