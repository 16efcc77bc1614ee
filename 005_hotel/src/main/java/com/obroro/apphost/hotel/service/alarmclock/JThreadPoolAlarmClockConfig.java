/*
 * Defines the primary ThreadPoolTaskScheduler bean, the one injected wherever a
 * ThreadPoolTaskScheduler is autowired, as for alarm tasks and voice mail reloads.
 */
package com.obroro.apphost.hotel.service.alarmclock;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class JThreadPoolAlarmClockConfig {
	
	@Bean
	@Primary
	public ThreadPoolTaskScheduler threadPoolTaskScheduler(){
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		// With a single thread, scheduled tasks run one at a time, so a long task delays any other
		// that comes due.
		scheduler.setPoolSize(1);
		scheduler.setThreadNamePrefix("AppHost_hotel_scheduler");
		return scheduler;
	}
}
