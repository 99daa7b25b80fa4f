/*
 * Builds a DataRestContext from ResourceEntity classes and publishes its parts as Spring
 * singletons. The classes are either given directly or found by scanning a package. Spring calls
 * setBeanFactory and setApplicationContext before the @PostConstruct method, which needs both
 * fields. That method looks up optional customization beans by type and passes each one found to
 * the matching context setter. It then registers the context, its clients and a RestTaskFactory in
 * the bean factory.
 */
package rs.rensania.datarest;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.ResponseErrorHandler;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.datarest.context.RepositoryConfigFactory;
import rs.rensania.datarest.context.RepositoryFXConfigurator;
import rs.rensania.datarest.context.RestTemplateConfigurator;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

@Configuration
public class DataRestConfig implements ApplicationContextAware, BeanFactoryAware {

	private static Logger logger = LoggerFactory.getLogger(DataRestConfig.class);
	/**
	 * Created in the constructor; the setters in postConstruct configure it, and its getters
	 * supply the objects registered as singletons.
	 */
	private DataRestContext dataRestContext;
	private ConfigurableBeanFactory factory;
	private ApplicationContext applicationContext;

	public DataRestConfig(List<Class<? extends ResourceEntity>> entityClasses) {
		this.dataRestContext = new DataRestContext(entityClasses);
	}
	
	public DataRestConfig(String packageName) {
		// Reflections scans packageName for subtypes of ResourceEntity; the filter keeps only
		// classes annotated with @Repository.
		Reflections reflections = new Reflections(packageName);
		this.dataRestContext = new DataRestContext(reflections.getSubTypesOf(ResourceEntity.class)
				.stream()
				.filter(c -> c.isAnnotationPresent(Repository.class))
				.collect(Collectors.toList()));
	}

	@PostConstruct
	public void postConstruct() {

		// Fallback handler that only prints stack traces; it is replaced if the context holds an
		// ExceptionHandler bean.
		ExceptionHandler exceptionHandler = new ExceptionHandler() {
			
			@Override
			public void handle(String message, Throwable exception, Object source) {
				exception.printStackTrace();
			}
			
			@Override
			public void handle(Throwable exception) {
				exception.printStackTrace();
			}
		};
		
		// No-op fallback, used when neither a UIAccessor bean nor a bean named "uiAccessor" is
		// found.
		UIAccessor uiAccessor = new UIAccessor() {
			
			@Override
			public void unlockUI() {
				
			}
			
			@Override
			public void lockUI() {
				
			}
		};
		
		// getBean(Class) throws NoSuchBeanDefinitionException when no bean matches. It also throws
		// its subclass NoUniqueBeanDefinitionException when several match. Both are swallowed, so
		// the setter is skipped and the customization stays optional.
		try {
			RepositoryConfigFactory repoCfgFactory = applicationContext.getBean(RepositoryConfigFactory.class);
			logger.debug("Using custom {}: {}", RepositoryConfigFactory.class.getSimpleName(), repoCfgFactory.getClass().getName());
			dataRestContext.setRepositoryConfigFactory(repoCfgFactory);
		} catch (NoSuchBeanDefinitionException ignore) {}

		try {
			ResponseErrorHandler errorHandler = applicationContext.getBean(ResponseErrorHandler.class);
			logger.debug("Using custom {}: {}", ResponseErrorHandler.class.getSimpleName(), errorHandler.getClass().getName());
			dataRestContext.setResponseErrorHandler(errorHandler);
		} catch (NoSuchBeanDefinitionException ignore) {}

		try {
			RestTemplateConfigurator configurator = applicationContext.getBean(RestTemplateConfigurator.class);
			logger.debug("Using custom {}: {}", RestTemplateConfigurator.class.getSimpleName(), configurator.getClass().getName());
			dataRestContext.setRestTemplateConfigurator(configurator);
		} catch (NoSuchBeanDefinitionException ignore) {}
		
		try {
			RepositoryFXConfigurator configurator = applicationContext.getBean(RepositoryFXConfigurator.class);
			logger.debug("Using custom {}: {}", RepositoryFXConfigurator.class.getSimpleName(), configurator.getClass().getName());
			dataRestContext.setRepositoryFXConfigurator(configurator);
		} catch (NoSuchBeanDefinitionException ignore) {}
		
		try {
			OAuth2BaseDetails details = applicationContext.getBean(OAuth2BaseDetails.class);
			logger.debug(new StringBuilder("Found ").append(OAuth2BaseDetails.class.getSimpleName()).toString());
			dataRestContext.setOAuth2BaseDetails(details);
		} catch (NoSuchBeanDefinitionException ignore) {}
		
		try {
			exceptionHandler = applicationContext.getBean(ExceptionHandler.class);
		} catch (NoSuchBeanDefinitionException ignore) {
		}
		
		try {
			// If the typed lookup finds nothing, the catch retries by the bean name "uiAccessor"
			// and casts the result.
			uiAccessor = applicationContext.getBean(UIAccessor.class);
		} catch (NoSuchBeanDefinitionException ignore) {
			try {
				uiAccessor = (UIAccessor) applicationContext.getBean("uiAccessor");
			} catch (NoSuchBeanDefinitionException ignore1) {
			}
		}

		// registerSingleton makes each object injectable by name and type; registering a name that
		// is already bound throws IllegalStateException.
		factory.registerSingleton("dataRestContext", dataRestContext);
		factory.registerSingleton("restClient", dataRestContext.getRestClient());
		factory.registerSingleton("repositoryFXContext", dataRestContext.getRepositoryFXContext());
		factory.registerSingleton("restContext", dataRestContext.getRestContext());
		// The task factory gets the rest client together with the exception handler and UI
		// accessor chosen above.
		factory.registerSingleton("restTaskFactory", new RestTaskFactory(dataRestContext.getRestClient(), exceptionHandler, uiAccessor));
	}


	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The cast is needed because registerSingleton exists only on ConfigurableBeanFactory.
		this.factory = (ConfigurableBeanFactory) beanFactory;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;		
	}
}
