/*
 * Carries named and unnamed values, given by callers or read from another controller's @Output
 * fields, into a controller: either into its @Input fields through inject or as method arguments
 * through getMethodParams. Each target is tried by name first, then by type, where the first
 * non-null value that is not yet used and has an assignable class wins.
 */
package rs.rensania.fxml;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

import rs.rensania.fxml.annotation.Input;

public class Output {
    
    /**
     * Kept in insertion order; Value does not override equals, so equal pairs added twice are both
     * kept and the earlier one wins any lookup.
     */
    private Set<Value> values = new LinkedHashSet<>();
    
    public static Output values(Object... vals) {
        
        Output out = new Output();
        
        // Unnamed values can only be matched by type, in the order given.
        for (int i = 0; i < vals.length; i++)
            out.values.add(new Value(null, vals[i]));
        
        return out;
    }
    
    public static Output value(String name, Object value) {
        
        Output out = new Output();
        
        out.values.add(new Value(name, value));
        
        return out;
    }
    
    public Output and(String name, Object value) {
        
        values.add(new Value(name, value));
        
        return this;
    }
    
    /**
     * Copies each pair of the other Output into this one with its name; null adds nothing.
     */
    public Output and(Output out) {
        
        if (out != null)
            out.values.forEach(v -> and(v.name, v.value));    
        
        return this;
    }
    
    public Output and(Object controller) {
        
        if (controller != null) {
            
            List<Field> fields = getAllFields(controller);
            
            for (Field field : fields)
                if (field.getAnnotation(rs.rensania.fxml.annotation.Output.class) != null) 
                    try {
                        field.setAccessible(true);
                        
                        String alias = field.getAnnotation(rs.rensania.fxml.annotation.Output.class).value();
                        
                        if (!"".equals(alias))                            
                            this.and(alias, field.get(controller));
                        else
                            this.and(field.getName(), field.get(controller));
                        
                        field.setAccessible(false);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // fields that can't be read are skipped
                    }
            
            return this;
        } else {
            return this;
        }
    }
    
    public void inject(Object controller) {
        
        Assert.notNull(controller, "Controller must not be null");
        
        List<Field> fields = getAllFields(controller);
        
        boolean found = false;
        // a value given to one field is not given to another by type
        List<Value> taken = new ArrayList<>();
        for (Field field : fields)
            if (field.isAnnotationPresent(Input.class)) {

                String alias = field.getAnnotation(Input.class).value();

                // A name match needs the value's name to equal the annotation alias or the field
                // name, and a value is never matched by name when both its name and the alias are
                // empty. A value named "user" fills a field user that has no alias, and also a
                // field x marked @Input("user").
                for (Value val : values) 
                    if (!StringUtils.isEmpty(val.name) || !StringUtils.isEmpty(alias))
                        if (alias.equals(val.name)) {
                            setFieldValue(field, val.value, controller);
                            found = true;
                            taken.add(val);
                            break;
                        } else if (field.getName().equals(val.name)){
                            setFieldValue(field, val.value, controller);
                            found = true;
                            taken.add(val);
                            break;
                        }
                
                // no match by name, fall back to the first free value of a matching type
                if (!found) {
                    // Null values are never picked by type; ClassUtils.isAssignable also accepts a
                    // boxed value for a primitive field, such as an Integer for an int.
                    for (Value val : values) 
                        if (val.value != null && !taken.contains(val))
                            if (ClassUtils.isAssignable(field.getType(), val.value.getClass())) {
                                setFieldValue(field, val.value, controller);
                                taken.add(val);
                                break;
                            }
                }
                
                found = false;
            }
    }
    
    public Object[] getMethodParams(Method method) {

        if (method.getParameterCount() == 0) return new Object[0];
        
        Object[] paramValues = new Object[method.getParameterCount()];
        // a value given to one parameter is not given to another by type
        List<Value> taken = new ArrayList<>();
        
        for (int i = 0; i < method.getParameterCount(); i++) {
            
            Parameter param = method.getParameters()[i];  
            boolean found = false;
            String alias = "";
            
            if (param.getAnnotation(Input.class) != null) {
                
                alias = param.getAnnotation(Input.class).value();              
               
                for (Value val : values) 
                    if (alias.equals(val.name)) {
                        
                        paramValues[i] = val.value;
                        found = true;
                        taken.add(val);
                        break;
                    } 
            }
            
            if (!found) {
                
                for (Value val : values) 
                    if (val.value != null && !taken.contains(val))
                        if (ClassUtils.isAssignable(param.getType(), val.value.getClass())) {
                            
                            paramValues[i] = val.value;
                            found = true;
                            taken.add(val);
                            break;
                        }
            }
                  
            if (!found) {
                
                // One unmatched parameter aborts the whole call; alias is empty for parameters
                // without @Input.
                throw new IllegalArgumentException(
                        String.format("Can't find input parameter [name = %s, type = %s]", alias, param.getType().getSimpleName()));
                
            } else {
                found = false;
            }
        }
        
        return paramValues;
    }
    
    // get all fields including super classes of the target controller, except Object base class
    private <T> List<Field> getAllFields(T t) {

        List<Field> fields = new ArrayList<>();
        Class<?> clazz = t.getClass();

        // Subclass fields come first, so a field is seen before a superclass field with the same
        // name that it shadows; static fields are included too.
        while (clazz != Object.class) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        return fields;
    }
    
    /**
     * Any set failure, such as a type mismatch, is rethrown as ControllerInputException;
     * accessibility is reset even then.
     */
    private void setFieldValue(Field field, Object value, Object target) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new ControllerInputException(field.getName(), target.getClass(), e);
        } finally {
            field.setAccessible(false);
        }
    }
    
    private static class Value {
        
        /**
         * Null for values added without a name.
         */
        String name;
        Object value;
        
        public Value(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
}
