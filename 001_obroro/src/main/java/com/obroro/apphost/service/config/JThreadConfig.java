/*
 * Provides the application's primary TaskScheduler bean, a thread-pool scheduler, and turns on
 * @Async processing.
 */
package com.obroro.apphost.service.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@EnableAsync
public class JThreadConfig {
	@Bean
	@Primary
	public TaskScheduler threadPoolTaskScheduler() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		scheduler.setThreadNamePrefix("task_executor_thread_cdr_buffer");
		// The scheduler is initialized here so its pool is ready before any bean schedules work on
		// it.
		scheduler.initialize();
		return scheduler;
	}
}
