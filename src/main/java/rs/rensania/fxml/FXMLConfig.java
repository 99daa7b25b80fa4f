/*
 * Spring configuration that, once the context and bean factory are injected, assembles the FXML
 * and task infrastructure from optional user beans and registers it as singletons. Each
 * collaborator is looked up in the context, and a default is used when it is absent: a null
 * builder factory and locale, a stack-trace-printing exception handler, a no-op UI accessor and a
 * DefaultControllerFactory. The same exception handler and UI accessor are shared by the
 * TaskFactory and the FXMLTaskFactory built here.
 */
package rs.rensania.fxml;

import javafx.util.BuilderFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.TaskFactory;
import rs.rensania.task.UIAccessor;

@Configuration
public class FXMLConfig implements ApplicationContextAware, BeanFactoryAware {
	
	private ApplicationContext applicationContext;
	
	private ConfigurableBeanFactory factory;
	
	/**
	 * Runs after both aware setters, so applicationContext and factory are already set.
	 */
	@PostConstruct
	void postConstruct() {
		
		BuilderFactory builderFactory = null;	
		LocaleContext localeContext = null;	
		ExceptionHandler exceptionHandler = new ExceptionHandler() {
			
			@Override
			public void handle(String message, Throwable e, Object param) {
				e.printStackTrace();		
			}
			
			@Override
			public void handle(Throwable e) {
				e.printStackTrace();				
			}
		};
	    UIAccessor uiAccessor = new UIAccessor() {
	        
	        @Override
	        public void unlockUI() {}
	        
	        @Override
	        public void lockUI() {}
	    };
	    
	    // Spring's NoUniqueBeanDefinitionException extends NoSuchBeanDefinitionException, so a
	    // missing or an ambiguous bean of the type leaves the default in place for each lookup
	    // here.
	    try {
	        builderFactory = applicationContext.getBean(BuilderFactory.class);
	    } catch(NoSuchBeanDefinitionException e) {}
	    
	    try {
	        localeContext = applicationContext.getBean(LocaleContext.class);
	    } catch(NoSuchBeanDefinitionException e) {}
	    
		try {
			exceptionHandler = applicationContext.getBean(ExceptionHandler.class);
		} catch(NoSuchBeanDefinitionException e) {}
	    
	    // Looked up by type first, then by the bean name uiAccessor; if neither resolves, the
	    // no-op accessor stays.
	    try {
	        uiAccessor = applicationContext.getBean(UIAccessor.class);
	    } catch(NoSuchBeanDefinitionException e1) {
	        try {
	            uiAccessor = (UIAccessor) applicationContext.getBean("uiAccessor");
	        } catch(NoSuchBeanDefinitionException e2) {}
	    }
	    
	    
	    ControllerFactory controllerFactory = null;
	    
	    try {
	        controllerFactory = applicationContext.getBean(ControllerFactory.class);
	    } catch(NoSuchBeanDefinitionException e) {
	        // Without a user ControllerFactory, controllers are created by reflection and
	        // autowired through the context's own autowire-capable factory.
	        controllerFactory = new DefaultControllerFactory(applicationContext.getAutowireCapableBeanFactory());

	    }
	    TaskFactory taskFactory = new TaskFactory(exceptionHandler, uiAccessor);
	    FXMLLoaderFactory fxmlLoaderFactory = new FXMLLoaderFactory(localeContext, builderFactory, controllerFactory);
	    FXMLTaskFactory fxmlTaskFactory = new FXMLTaskFactory(fxmlLoaderFactory, exceptionHandler, uiAccessor, controllerFactory, taskFactory);
	    
	    // Registered under fixed names, so other beans can obtain these instances by name or by
	    // type.
	    factory.registerSingleton("fxmlControllerFactory", controllerFactory);
	    factory.registerSingleton("fxmlLoaderFactory", fxmlLoaderFactory);
	    factory.registerSingleton("fxmlTaskFactory", fxmlTaskFactory);
	    factory.registerSingleton("taskFactory", taskFactory);

	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The cast requires a ConfigurableBeanFactory, because registerSingleton is needed in
		// postConstruct.
		this.factory = (ConfigurableBeanFactory)beanFactory;
	}

}
