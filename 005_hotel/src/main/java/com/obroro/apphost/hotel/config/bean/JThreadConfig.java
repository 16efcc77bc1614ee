/*
 * Enables Spring's @Async processing and supplies the primary TaskScheduler, a
 * ThreadPoolTaskScheduler whose threads are named from the prefix task_executor_thread_cdr_flux.
 */
package com.obroro.apphost.hotel.config.bean;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@EnableAsync
public class JThreadConfig  {
	
	@Bean
    @Primary
    public TaskScheduler threadPoolTaskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setThreadNamePrefix("task_executor_thread_cdr_flux");
        scheduler.initialize();
        return scheduler;
    }
	
}
