CREATE SEQUENCE hibernate_sequence START WITH 1 INCREMENT BY 1;

CREATE TABLE integration_event (
    id BIGINT PRIMARY KEY,
    date_event TIMESTAMP NOT NULL,
    log_type VARCHAR(30) NOT NULL,
    message VARCHAR,
    extension VARCHAR(255),
    level_event VARCHAR(10) NOT NULL,
    event_type VARCHAR(10) NOT NULL
);
CREATE INDEX integration_event_date ON integration_event (date_event);

CREATE TABLE buffer_cdr_apphost (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    date_event TIMESTAMP,
    cdr VARCHAR,
    service_api VARCHAR(10),
    first_date_event VARCHAR(30),
    error_message VARCHAR,
    extension VARCHAR(255)
);

CREATE TABLE property (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(40) NOT NULL UNIQUE,
    property_value VARCHAR(1000)
);
