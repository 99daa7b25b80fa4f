/*
 * Jackson mixin for HAL links: drops the rel property, since HAL keys links by rel. It writes
 * templated only when true and omits it otherwise.
 */
package rs.rensania.datarest.hal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.hal.Jackson2HalModule;

@JsonIgnoreProperties("rel")
abstract class LinkMixin extends Link {
	private static final long serialVersionUID = 4720588561299667409L;

	  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	  @JsonSerialize(using = Jackson2HalModule.TrueOnlyBooleanSerializer.class)
	  public abstract boolean isTemplated();
	}
