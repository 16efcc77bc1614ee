package com.obroro.apphost.hotel.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Configuration
public class JThymeleafLayoutInterceptor extends HandlerInterceptorAdapter
{	private static final String DEFAULT_LAYOUT = "partials/parent";
	private static final String DEFAULT_VIEW_ATTRIBUTE_NAME = "view";
	private static final String PROJECT_VERSION = "appVersion";
	private static final String BUILD_NUMBER = "buildNumber";
	
	@Value("${project.version}")
	private String projectVersion;
	
	@Value("${build.number}")
	private String buildNumber;
	
	/**
	 * Adiciona ao model and view a versão do projeto com o número da build.
	 * Páginas com forward ou redirecionamento e páginas que não precisam estar dentro
	 * do layout são mantidas como estão; as demais são renderizadas dentro do layout padrão.
	 */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception 
    {
    	// A null or view-less ModelAndView, as with @ResponseBody handlers, leaves nothing to wrap
    	// or annotate.
    	if (modelAndView == null || !modelAndView.hasView()) 
    	{
    		return;
        }

        String originalViewName = modelAndView.getViewName();
        // Added before the skip checks, so redirects, forwards and login pages get it too. For
        // example, version 2.1 and build 45 give "2.1.45".
        modelAndView.addObject(PROJECT_VERSION, projectVersion + "." + buildNumber);

        // isPage matches any view name containing those substrings, so a name like
        // "admin/login_history" also skips the layout.
        if (originalViewName == null || isRedirectOrForward(originalViewName) || isPage(originalViewName)) 
        {
            return;
        }

        // For example, "rooms/list" is rendered as partials/parent with view="rooms/list".
        modelAndView.setViewName(DEFAULT_LAYOUT);
        modelAndView.addObject(DEFAULT_VIEW_ATTRIBUTE_NAME, originalViewName);
    }
    
    /**
     * Identifica se a página está sendo redirecionada ou possui forward
     */
    private boolean isRedirectOrForward(String viewName) 
    {
        return viewName.startsWith("redirect:") || viewName.startsWith("forward:");
    }
    
    /**
     * Identifica as páginas que não devem ser renderizadas dentro do layout
     */
    private boolean isPage(String viewName) 
    {
        return viewName.contains("login") || viewName.contains("forgot_password");
    }
}
