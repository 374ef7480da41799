/*
 * Marks strings that must be exactly 32 lowercase letters or digits, a pattern IntelliJ
 * inspections check; CLASS retention keeps it out of runtime reflection.
 */
package eu.fenvilix.mrultimatejobs.libs.faststats.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NonNls;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@NonNls
@Pattern(Token.PATTERN)
public @interface Token {
    String PATTERN = "[a-z0-9]{32}";
}
