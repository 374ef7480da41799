/*
 * Marks metric ids, which must be one or more lowercase ASCII letters or underscores, such as
 * player_count; IntelliJ inspections check this pattern.
 */
package eu.fenvilix.mrultimatejobs.libs.faststats.core.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NonNls;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@NonNls
@Pattern(value = SourceId.PATTERN)
public @interface SourceId {
    String PATTERN = "[a-z_]+";
}
