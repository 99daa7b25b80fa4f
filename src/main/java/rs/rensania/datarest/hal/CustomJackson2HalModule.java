package rs.rensania.datarest.hal;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.DefaultRelProvider;
import org.springframework.hateoas.hal.Jackson2HalModule;

/**
 * The HAL module with this package's mixins for Link and ResourceSupport. The Resources mixin of
 * Jackson2HalModule stays, so "_embedded" collections are read.
 */
public class CustomJackson2HalModule extends Jackson2HalModule {

	private static final long serialVersionUID = -3183870215745585617L;

	public CustomJackson2HalModule() {
		setMixInAnnotation(Link.class, LinkMixin.class);
		setMixInAnnotation(ResourceSupport.class, ResourceSupportMixin.class);
	}

	/**
	 * The HAL link-list serializer has no default constructor, so the mapper gets the HAL handler
	 * instantiator, which builds it.
	 */
	@Override
	public void setupModule(SetupContext context) {
		super.setupModule(context);
		ObjectMapper mapper = context.getOwner();
		mapper.setHandlerInstantiator(new HalHandlerInstantiator(new DefaultRelProvider(), null, null));
	}
}
