// Stand-in for xUtils' @Column (org.xutils, not served by any registry): the column a field is stored in.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String property() default "";

    boolean isId() default false;

    boolean autoGen() default true;
}
